/*
 * Holds one labelled value row of an order's details, with optional width, id and button flags;
 * each secondary constructor sets one extra field after the primary constructor.
 */
package com.obvera.expert.network.bean

/**
 * name: 说明
 * data: 数据
 * width: 数据宽
 */
class ExpertOrderInfoBean(var name: String, var data: String) {
    var width: String = ""
    /**
     * -1 marks a row built without an id.
     */
    var id: Long = -1L
    var isShowOrderBtn = false
    var isShowChatBtn = false

    constructor(width: String, name: String, data: String) : this(name, data) {
        this.width = width
    }

    constructor(name: String, data: String, id: Long) : this(name, data){
        this.id = id
    }
}
