/*
 * Application class; its component and one-time injection come from Hilt_NearApplication.
 */
package com.priletec.app

import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp
class NearApplication : Hilt_NearApplication()
