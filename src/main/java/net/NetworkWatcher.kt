package net

/** The player's name for the default-network watcher ([network.NetworkCallback], kind 2). */
typealias NetworkWatcher = network.NetworkCallback
