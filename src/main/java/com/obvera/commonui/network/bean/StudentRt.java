/*
 * Serializable row for one student, holding grade and class data, a score, and per-round results
 * with per-target detail. Extending SelectBean adds an isSelect flag so rows can be marked in a
 * list.
 */
package com.obvera.commonui.network.bean;

import java.io.Serializable;
import java.util.List;

public class StudentRt extends SelectBean implements Serializable {
    /**
     * id : 262
     * dataStr : null
     * order : 0
     * scoreLabel : null
     * data : null
     * index : 0
     * round : 1
     * scope : 0.0
     * classId : 31
     * gradeId : 16
     * gradeName : 高一
     * studentId : 262
     * gender : 1
     * dataList : [{"index":1,"data":"20","scoreLabel":"9分","scope":9,"detail":[{"index":1,"recordId":56,"targetId":4,"targetName":"1000米","dictValue":"00:09:20","data":"20","scope":9}]}]
     */

    public String dataStr;
    public int order;
    public String scoreLabel;
    public String data;
    public int index;
    public int round;
    /**
     * A double, shown as 0.0 in the sample; DataListBean and DetailBean also use a double scope.
     */
    public double scope;
    public int classId;
    public String className;
    public int gradeId;
    public String gradeName;
    public int studentId;
    public String studentCode;
    public String headUrl;
    public int gender;
    public String studentNumber;
    public List<DataListBean> dataList;

    /**
     * Per the inline note this holds the student id; in the sample both id and studentId are 262.
     */
    public int id;//studentId
    public String name;

    /**
     * One result entry, with data "20", a text label and a numeric scope of 9 in the sample, plus
     * its detail items.
     */
    public static class DataListBean implements Serializable{
        /**
         * index : 1
         * data : 20
         * scoreLabel : 9分
         * scope : 9
         * detail : [{"index":1,"recordId":56,"targetId":4,"targetName":"1000米","dictValue":"00:09:20","data":"20","scope":9}]
         */

        public int index;
        public String data;
        public String scoreLabel;
        public double scope;
        public List<DetailBean> detail;
        /**
         * Detail for one target: dictValue holds the raw value text, e.g. "00:09:20", while data
         * holds "20" in the sample.
         */
        public static class DetailBean implements Serializable{
            /**
             * index : 1
             * recordId : 56
             * targetId : 4
             * targetName : 1000米
             * dictValue : 00:09:20
             * data : 20
             * scope : 9
             */

            public int index;
            public int recordId;
            public int targetId;
            public String targetName;
            public String dictValue;
            public String data;
            public double scope;
        }
    }
}
