package app.ui

/**
 * One button of a choice dialog (ActivityNavigator.showChoiceDialog): its label, whether it is the
 * highlighted choice, and the action run when it is pressed (the dialog then closes).
 */
data class ActionItem(
    val label: String,
    val selected: Boolean = false,
    val action: () -> Any? = {},
)
