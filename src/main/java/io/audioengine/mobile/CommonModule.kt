/*
 * Defines a Koin module for the engine's shared services: a Moshi instance reading and writing
 * Date as RFC 3339, a Retrofit-built AudioEngineService, the app's default SharedPreferences, and
 * MrCrypto. The service and MrCrypto are built from config objects found among the injection
 * parameters. The service's OkHttp client gets a log-level logger and an interceptor that adds
 * session headers to every request.
 */
package io.audioengine.mobile

import retrofit2.Retrofit
import androidx.preference.PreferenceManager
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import okhttp3.logging.HttpLoggingInterceptor
import java.util.Date
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.koin.android.ext.koin.androidContext
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import org.koin.dsl.module

val commonModule =
        module {
            factory {
                Moshi.Builder()
                        .add(Date::class.java, Rfc3339DateJsonAdapter())
                        .build()
            }

            // Each injection builds a new client; if no parameter is an AudioEngineConfig, first
            // throws NoSuchElementException.
            factory { params ->
                // The first parameter that is an AudioEngineConfig configures the client
                val audioEngineConfig = params.values.first { it is AudioEngineConfig } as AudioEngineConfig

                val builder = OkHttpClient.Builder()
                builder.connectTimeout(30, TimeUnit.SECONDS)
                builder.readTimeout(30, TimeUnit.SECONDS)
                builder.writeTimeout(30, TimeUnit.SECONDS)

                // INFO logs request lines, DEBUG adds headers, VERBOSE adds bodies; any other
                // level adds no logger.
                if (audioEngineConfig.logLevel() == LogLevel.INFO) {
                    builder.addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BASIC })
                } else if (audioEngineConfig.logLevel() == LogLevel.DEBUG) {
                    builder.addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.HEADERS })
                } else if (audioEngineConfig.logLevel() == LogLevel.VERBOSE) {
                    builder.addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BODY })
                }

                // Added after the logger, so it runs after the logger in the chain and the logged
                // request does not show these headers.
                builder.interceptors().add(Interceptor {
                    addSessionHeaders(audioEngineConfig, it)
                })

                Retrofit.Builder()
                        .client(builder.build())
                        .baseUrl(audioEngineConfig.endPoint())
                        .addConverterFactory(MoshiConverterFactory.create(get<Moshi>()))
                        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                        .callbackExecutor(Executors.newCachedThreadPool())
                        .build()
                        .create(AudioEngineService::class.java)
            }

            // A single instance, shared by every consumer.
            single { PreferenceManager.getDefaultSharedPreferences(androidContext()) }

            // Throws NoSuchElementException when no parameter is an EncryptionConfig.
            factory { params ->
                MrCrypto(androidContext(), params.values.first { it is EncryptionConfig } as EncryptionConfig)
            }
        }

private fun addSessionHeaders(audioEngineConfig: AudioEngineConfig, chain: Interceptor.Chain): Response {
    val original = chain.request()
    // addHeader appends rather than replaces, and each request gets a fresh random request id.
    val requestBuilder = original.newBuilder()
            .addHeader("Session-Key", audioEngineConfig.sessionId())
            .addHeader("X-Request-Id", UUID.randomUUID().toString())

    val request = requestBuilder.build()
    return chain.proceed(request)
}
