/*
 * Serializable data model for an exam's student records: the exam id holds a list of records, and
 * each record holds a list of per-target data items. It has only public fields and no logic, and
 * its Javadoc blocks show sample field values.
 */
package com.obvera.commonui.network.bean;

import java.io.Serializable;
import java.util.List;

public class StudentRecordBean implements Serializable {


    /**
     * examId : 39
     * boList : [{"index":1,"duration":12000000,"userId":470,"studentId":520,"completeDate":"","schoolId":1,"recordId":108,"dataList":[{"mScope":"0","index":1,"data":"6.7","dictValue":"GRWC","targetId":4,"targetName":"干瘪完成"},{"mScope":"0","index":2,"data":"6.8","dictValue":"WWD","targetId":5,"targetName":"完完度"},{"mScope":"0","index":3,"data":"6.9","dictValue":"111","targetId":6,"targetName":"攻击"},{"mScope":"0","index":4,"data":"6.0","dictValue":"20","targetId":7,"targetName":"攻击1"},{"mScope":"0","index":5,"data":"6.1","dictValue":"111","targetId":8,"targetName":"攻击2"},{"mScope":"0","index":6,"data":"6.2","dictValue":"EWEWD","targetId":9,"targetName":"攻击3"},{"mScope":"0","index":7,"data":"6.3","dictValue":"SDEWDWDW","targetId":10,"targetName":"攻击4"},{"mScope":"0","index":8,"data":"6.4","dictValue":"DWW","targetId":11,"targetName":"攻击5"},{"mScope":"0","index":9,"data":"6.5","dictValue":"WDWD","targetId":12,"targetName":"攻击6"},{"mScope":"0","index":10,"data":"6.6","dictValue":"WDW","targetId":13,"targetName":"攻击7"}]}]
     */

    public int examId;
    /**
     * One entry per record; the sample holds a single record with recordId 108.
     */
    public List<BoListBean> boList;

    /**
     * One record of a student, with its user, school and record ids plus its measured items in
     * dataList.
     */
    public static class BoListBean implements Serializable {
        /**
         * index : 1
         * duration : 12000000
         * userId : 470
         * studentId : 520
         * completeDate :
         * schoolId : 1
         * recordId : 108
         * dataList : [{"mScope":"0","index":1,"data":"6.7","dictValue":"GRWC","targetId":4,"targetName":"干瘪完成"},{"mScope":"0","index":2,"data":"6.8","dictValue":"WWD","targetId":5,"targetName":"完完度"},{"mScope":"0","index":3,"data":"6.9","dictValue":"111","targetId":6,"targetName":"攻击"},{"mScope":"0","index":4,"data":"6.0","dictValue":"20","targetId":7,"targetName":"攻击1"},{"mScope":"0","index":5,"data":"6.1","dictValue":"111","targetId":8,"targetName":"攻击2"},{"mScope":"0","index":6,"data":"6.2","dictValue":"EWEWD","targetId":9,"targetName":"攻击3"},{"mScope":"0","index":7,"data":"6.3","dictValue":"SDEWDWDW","targetId":10,"targetName":"攻击4"},{"mScope":"0","index":8,"data":"6.4","dictValue":"DWW","targetId":11,"targetName":"攻击5"},{"mScope":"0","index":9,"data":"6.5","dictValue":"WDWD","targetId":12,"targetName":"攻击6"},{"mScope":"0","index":10,"data":"6.6","dictValue":"WDW","targetId":13,"targetName":"攻击7"}]
         */

        public int index;
        public int duration;
        public int userId;
        public int studentId;
        /**
         * Kept as text; the sample has it empty.
         */
        public String completeDate;
        public int schoolId;
        public int recordId;
        /**
         * Repeats the outer examId per record; it is absent from the sample above.
         */
        public int examId;
        public List<DataListBean> dataList;

        /**
         * One measured item of a record. Its value, mScope and dictValue are all strings, so
         * numeric use needs parsing, e.g. data "6.7".
         */
        public static class DataListBean implements Serializable{
            /**
             * mScope : 0
             * index : 1
             * data : 6.7
             * dictValue : GRWC
             * targetId : 4
             * targetName : 干瘪完成
             */

            public String mScope;
            /**
             * Runs 1 to 10 in the sample, one step per item, matching list order.
             */
            public int index;
            public String data;
            public String dictValue;
            /**
             * Sample targetIds run 4 to 13 while index runs 1 to 10, so the two are not
             * interchangeable.
             */
            public int targetId;
            public String targetName;
        }
    }
}
