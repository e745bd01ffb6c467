package com.aries.focuslist

import com.aries.focuslist.viewmodel.TodoViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 1 matches onDraftChange's single String parameter; descriptor must match its signature.
 */
internal class DraftChangeReference(receiver: TodoViewModel) :
    FunctionReferenceImpl(1, receiver, TodoViewModel::class.java, "onDraftChange", "onDraftChange(Ljava/lang/String;)V", 0),
    (String) -> Unit {
    override fun invoke(p0: String) {
        (receiver as TodoViewModel).onDraftChange(p0)
    }
}
