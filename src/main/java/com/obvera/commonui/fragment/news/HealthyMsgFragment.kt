/*
 * Declares HealthyMsgFragment as a bare class with no members.
 */
package com.obvera.commonui.fragment.news

class HealthyMsgFragment
