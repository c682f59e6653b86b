package base

/** Base of the app's screens: the AppCompat activity (D-pad, lifecycle scope, back dispatcher). */
typealias ActivityRef = androidx.appcompat.app.AppCompatActivity
