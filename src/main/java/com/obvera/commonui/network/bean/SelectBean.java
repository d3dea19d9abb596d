/*
 * Serializable base holding one selection flag, inherited by StudentRt.
 */
package com.obvera.commonui.network.bean;

import java.io.Serializable;

public class SelectBean implements Serializable {
    public boolean isSelect;
}
