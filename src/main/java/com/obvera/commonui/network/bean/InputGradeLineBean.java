/*
 * Serializable holder pairing a list of student record data items with a text value, an index and
 * a scope.
 */
package com.obvera.commonui.network.bean;

import java.io.Serializable;
import java.util.List;

public class InputGradeLineBean implements Serializable {
    public List<StudentRecordBean.BoListBean.DataListBean> datas;
    public String dataStr;
    public int index,scope;
}
