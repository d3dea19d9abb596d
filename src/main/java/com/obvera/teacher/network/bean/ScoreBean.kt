/*
 * Carries only a status string, which starts empty.
 */
package com.obvera.teacher.network.bean

class ScoreBean {
    /**
     * 状态
     */
    var status: String = ""
}
