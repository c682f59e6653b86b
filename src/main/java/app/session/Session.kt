package app.session

/** The object that [app.actions.CaptureLambda] captures (its real type is not known). */
class Session
