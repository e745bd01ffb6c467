/*
 * Shows a privacy-policy consent dialog built on a Material 3 AlertDialog, with accept and decline
 * buttons and a tappable link inside the body text. The caller supplies the three callbacks and
 * decides when the dialog is shown or hidden. The body link is found by tagging its text span with
 * PRIVACY_TAG and then looking that tag up at the tapped character offset.
 */
package com.aries.focuslist.ui.screen

import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import com.aries.focuslist.ui.theme.FocusGreen

@Composable
fun PrivacyPolicyPrompt(
    onOpenPrivacyPolicy: () -> Unit,
    onDecline: () -> Unit,
    onAccept: () -> Unit,
) {
    AlertDialog(
        // The prompt cannot be dismissed without an explicit choice
        onDismissRequest = {},
        confirmButton = {
            TextButton(onClick = onAccept) {
                Text("同意并继续")
            }
        },
        dismissButton = {
            TextButton(onClick = onDecline) {
                Text("不同意")
            }
        },
        title = {
            Text(text = "欢迎使用极致专注")
        },
        text = {
            val annotatedText = buildAnnotatedString {
                append("欢迎使用极致专注。我们重视你的个人信息保护。本应用为离线专注工具，不需要登录、不需要支付，也不会主动上传你的待办和专注数据到服务器。请你在继续使用前仔细阅读")
                // The tag doubles as the annotation value, and it covers only the text appended
                // before pop().
                pushStringAnnotation(PRIVACY_TAG, PRIVACY_TAG)
                withStyle(
                    SpanStyle(
                        color = FocusGreen,
                        fontWeight = FontWeight.SemiBold,
                        textDecoration = TextDecoration.Underline
                    )
                ) {
                    append("《隐私政策》")
                }
                // Closing the annotation here keeps the closing sentence outside the clickable
                // range.
                pop()
                append("。点击“同意并继续”表示你已阅读并同意相关内容。")
            }

            ClickableText(
                text = annotatedText,
                onClick = { offset ->
                    val annotation = annotatedText.getStringAnnotations(
                        tag = PRIVACY_TAG,
                        start = offset,
                        end = offset
                    ).firstOrNull()
                    if (annotation != null) {
                        // The lookup runs with start equal to end at the tapped offset, so a tap
                        // anywhere outside the link returns no annotation and does nothing.
                        onOpenPrivacyPolicy()
                    }
                }
            )
        }
    )
}

/**
 * The same constant is used to tag the span and to look it up, so the two always match.
 */
private const val PRIVACY_TAG = "privacy_policy"
