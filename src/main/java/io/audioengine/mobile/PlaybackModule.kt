/*
 * Registers a Koin module for playback: system services, event buses, the state holder and
 * PlaybackRequestManager are rebuilt on every lookup, while AudioPlayer and PlaybackEngine are
 * created once. The config-dependent types read an AudioEngineConfig from the lookup's parameters,
 * so callers must pass one, or `first` throws NoSuchElementException.
 */
package io.audioengine.mobile

import android.content.Context
import android.media.AudioManager
import android.os.PowerManager
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

private val playbackModule = module {
    // Android System Services
    factory { androidContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager }
    factory { androidContext().getSystemService(Context.POWER_SERVICE) as PowerManager }

    // Event buses
    factory { PlaybackEventBus() }
    // Being factories, each lookup returns a new bus, not a shared one.
    factory { RequestBus() }

    // State holder
    factory { PlayerStateHolder() }

    // The config is taken from the first parameter of type AudioEngineConfig
    single { params ->
        val config = params.values.first { it is AudioEngineConfig } as AudioEngineConfig
        AudioPlayer(
            config,
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }

    factory { params ->
        val config = params.values.first { it is AudioEngineConfig } as AudioEngineConfig
        // A factory, so each lookup gets a fresh manager built from that lookup's config.
        PlaybackRequestManager(audioEngineConfig = config)
    }

    single { params ->
        val config = params.values.first { it is AudioEngineConfig } as AudioEngineConfig
        // Also a single, so the first lookup's config fixes this engine.
        PlaybackEngine(config = config)
    }
}

fun getPlaybackModule() = playbackModule
