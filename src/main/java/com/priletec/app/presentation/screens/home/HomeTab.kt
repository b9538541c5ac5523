/*
 * Home screen tabs; HomeState starts with ALL selected.
 */
package com.priletec.app.presentation.screens.home

enum class HomeTab { ALL, NAVINEWS, ABTRUST }
