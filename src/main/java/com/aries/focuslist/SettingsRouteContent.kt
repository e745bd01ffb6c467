package com.aries.focuslist

import android.content.Context

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.aries.focuslist.ui.screen.SettingsScreen
import com.aries.focuslist.viewmodel.SettingsFormState
import com.aries.focuslist.viewmodel.SettingsUiState
import com.aries.focuslist.viewmodel.SettingsViewModel

// Content of the settings destination in the navigation graph.
internal fun SettingsRouteContent(
    innerPadding: PaddingValues,
    settingsViewModel: SettingsViewModel,
    settingsUiState: State<SettingsUiState>,
    settingsFormState: State<SettingsFormState>,
    context: Context,
    aboutRoute: String,
    navController: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    SettingsScreen(
        uiState = settingsUiState.value,
        formState = settingsFormState.value,
        innerPadding = innerPadding,
        onFocusDurationChange = settingsViewModel::onDefaultFocusDurationChange,
        onShortBreakDurationChange = settingsViewModel::onDefaultShortBreakDurationChange,
        onLongBreakDurationChange = settingsViewModel::onDefaultLongBreakDurationChange,
        onShortBreakDurationTextChange = settingsViewModel::onShortBreakDurationTextChange,
        onLongBreakDurationTextChange = settingsViewModel::onLongBreakDurationTextChange,
        onSavePomodoroDurations = settingsViewModel::savePomodoroDurations,
        onAutoEnterRestChange = settingsViewModel::setAutoEnterRest,
        onAutoStartNextRoundChange = settingsViewModel::setAutoStartNextRound,
        onKeepScreenOnInFocusChange = settingsViewModel::setKeepScreenOnInFocus,
        onFocusReminderChange = settingsViewModel::setFocusReminderEnabled,
        onFocusVibrationChange = settingsViewModel::setFocusVibrationEnabled,
        onBreakReminderChange = settingsViewModel::setBreakReminderEnabled,
        onBreakVibrationChange = settingsViewModel::setBreakVibrationEnabled,
        onReminderTimeChange = settingsViewModel::setNotificationReminderTime,
        onRefreshNotificationPermission = settingsViewModel::refreshNotificationPermission,
        onNotificationPermissionResult = settingsViewModel::onNotificationPermissionResult,
        onExactAlarmPermissionResult = settingsViewModel::onExactAlarmPermissionResult,
        onRefreshExactAlarmPermission = settingsViewModel::refreshExactAlarmPermission,
        onRequestExactAlarmPermission = settingsViewModel::requestExactAlarmPermission,
        onOpenPrivacyPolicy = { url -> openPrivacyPolicy(context, url) },
        onOpenAbout = { navController.navigate(aboutRoute) },
    )
}
