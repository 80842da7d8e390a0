package com.jj.camera.mihac

import android.app.Application

/**
 * Holds the application context for the utils that are called without one.
 */
class App : Application() {
    companion object {
        lateinit var instance: App
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }
}
