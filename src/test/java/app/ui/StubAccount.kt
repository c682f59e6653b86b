package app.ui

import android.content.Context
import stubs.ProviderStub
import java.nio.file.Paths

/** Starts the provider stand-in on a free loopback port and makes its user "demo" the active Xtream account, VPN not required. */
fun startStubAccount(app: Context, password: String = "demo123"): ProviderStub =
    ProviderStub(Paths.get("stubs/data")).start(0).also { stub ->
        val store = SettingsStore.getInstance(app)
        store.saveLogins(listOf(ServerLogin("Prova", stub.baseUrl(), "demo", password, "xtream", "")))
        store.prefs.edit().putBoolean("vpn_obbligatoria", false).commit()
    }
