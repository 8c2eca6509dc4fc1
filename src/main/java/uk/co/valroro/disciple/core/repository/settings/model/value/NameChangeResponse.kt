package uk.co.valroro.disciple.core.repository.settings.model.value

/**
 * A null error means the name was changed; otherwise it holds the title and message to show.
 */
data class NameChangeResponse(val error: Pair<String, String>?)
