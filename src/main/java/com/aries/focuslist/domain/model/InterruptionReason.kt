/*
 * Fixed reasons a focus may be interrupted, each with a display label.
 */
package com.aries.focuslist.domain.model

enum class InterruptionReason(val label: String) {
    PHONE("看手机"),
    DISTRACTED("走神"),
    URGENT("临时事情"),
    ENVIRONMENT("环境打扰"),
    /**
     * Catch-all for reasons not listed above.
     */
    OTHER("其他"),
}
