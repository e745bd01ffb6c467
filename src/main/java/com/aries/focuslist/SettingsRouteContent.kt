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
        onDarkModeChange = SetDarkMode(settingsViewModel),
        onFocusDurationChange = SetDefaultPomodoroDuration(settingsViewModel),
        onFocusDurationTextChange = OnFocusDurationTextChange(settingsViewModel),
        onShortBreakDurationTextChange = settingsViewModel::onShortBreakDurationTextChange,
        onLongBreakDurationTextChange = settingsViewModel::onLongBreakDurationTextChange,
        onSavePomodoroDurations = settingsViewModel::savePomodoroDurations,
        onAutoEnterRestChange = settingsViewModel::setAutoEnterRest,
        onAutoStartNextRoundChange = settingsViewModel::setAutoStartNextRound,
        onKeepScreenOnInFocusChange = settingsViewModel::setKeepScreenOnInFocus,
        onFocusReminderChange = SetRingReminderEnabled(settingsViewModel),
        onFocusVibrationChange = SetVibrationReminderEnabled(settingsViewModel),
        onReminderTimeChange = SetReminderDurationSeconds(settingsViewModel),
        onSemesterStartDateTextChange = OnSemesterStartDateTextChange(settingsViewModel),
        onMaxCourseWeekTextChange = OnMaxCourseWeekTextChange(settingsViewModel),
        onSaveCourseSettings = SaveCourseSettings(settingsViewModel),
        onCourseReminderChange = SetCourseReminderEnabled(settingsViewModel),
        onCourseReminderMinutesChange = SetCourseReminderMinutes(settingsViewModel),
        onClearFocusHistory = ClearFocusHistory(settingsViewModel),
        onClearAllTasks = ClearAllTasks(settingsViewModel),
        onOpenPrivacyPolicy = OpenPrivacyPolicy(context),
        onOpenAbout = NavigateToAbout(aboutRoute, navController),
    )
}
