/*
 * About page made of two SettingsCard sections in a padded column: the app name from resources
 * with a short description, and a button for the privacy policy. The policy address is read from
 * string resources here and passed to the caller's callback, so the caller decides how to open it.
 */
package com.aries.focuslist.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.aries.focuslist.R

/**
 * The app's name and the link to its privacy policy.
 */
@Composable
fun AboutScreen(
    innerPadding: PaddingValues,
    onOpenPrivacyPolicy: (String) -> Unit,
) {
    // Resolved during composition, because stringResource is composable; the click lambda only
    // captures the resulting string.
    val privacyPolicyUrl = stringResource(R.string.privacy_policy_url)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        SettingsCard(stringResource(R.string.app_name)) {
            Text("离线使用的专注、待办与课表工具。")
        }

        SettingsCard("隐私政策") {
            TextButton(onClick = { onOpenPrivacyPolicy(privacyPolicyUrl) }) {
                Text("查看《隐私政策》")
            }
        }
    }
}
