package com.aries.focuslist

import com.aries.focuslist.viewmodel.TodoViewModel

/**
 * Bound to onDraftChange of the given view model; takes its single String.
 */
internal class DraftChangeReference(private val receiver: TodoViewModel) :
    (String) -> Unit {
    override fun invoke(value: String) {
        receiver.onDraftChange(value)
    }
}
