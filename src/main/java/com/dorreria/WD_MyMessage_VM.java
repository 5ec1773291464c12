/*
 * A serializable message, shown by MyMessageDetailActivity from its "VM" extra.
 */
package com.dorreria;

import java.io.Serializable;

/**
 * 我的消息
 */
public class WD_MyMessage_VM implements Serializable {

    public String Title;
    public String Content;
    public String BuildD;
}
