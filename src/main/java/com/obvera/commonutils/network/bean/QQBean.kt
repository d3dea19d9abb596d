/*
 * Holds mutable string and integer fields. Strings start empty and every integer starts at -1.
 */
package com.obvera.commonutils.network.bean

class QQBean {
    var msg = ""
    var openid = ""
    var pay_token = ""
    var pfkey = ""
    var pf = ""
    var expires_in = -1
    var login_cost = -1
    var authority_cost = -1
    var query_authority_cost = -1
    var access_token = ""
    var ret = -1
}
