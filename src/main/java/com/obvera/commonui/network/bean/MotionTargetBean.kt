/*
 * Carries one motion indicator as plain strings. It is Serializable, and every field starts empty
 * rather than null.
 */
package com.obvera.commonui.network.bean

import java.io.Serializable

class MotionTargetBean : Serializable {
    var id: String = ""            // 指标ID
    var name: String = ""          // 指标名称
    var data: String = ""          // 支数据
    var unit: String = ""          // 单位
    var unitType: String = ""      // 统一类型：秒表，伸展（厘米），起跳（厘米）,投掷（米），恒等负荷（次），持续机会（秒），跳绳（个），aa/（计时法--秒的计时）
    var targetId: String = ""      // 运动类型-指标id
    /**
     * The range is kept as raw text, and nothing here parses or validates it.
     */
    var scope: String = ""         // 范围值
    var dictValue: String = ""     // 字典值
}
