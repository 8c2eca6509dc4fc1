/*
 * Turns field definitions and their values into the two lists the header view shows and publishes
 * them through LiveData. Each public field with a value becomes a social icon when its URL type
 * resolves to a string in UrlIconsDto; otherwise it becomes a regular field. Taps are passed to
 * the listener along with this view model.
 */
package app.profile

import uk.co.valroro.disciple.core.kernel.model.entity.CustomUserField
import uk.co.valroro.disciple.core.kernel.model.entity.CustomValue
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId
import uk.co.valroro.disciple.core.kernel.model.value.UrlType
import uk.co.valroro.disciple.core.kernel.model.value.ValueType
import uk.co.valroro.disciple.core.service.config.dto.UrlIconsDto
import androidx.lifecycle.MutableLiveData

class HeaderFieldsViewModel(
    private val controller: HeaderFieldsListener,
    override val id: String = WIDGET_ID
) : WithEntityId {

    /**
     * Yields the second element of the matching pair. The result is null when urlIcons or that
     * pair is null, or when the type has no branch here.
     */
    private fun resolveSocialUrl(customValue: CustomValue, urlIcons: UrlIconsDto?) = when (customValue.urlType) {
        UrlType.FACEBOOK -> urlIcons?.facebook?.second
        UrlType.INSTAGRAM -> urlIcons?.instagram?.second
        UrlType.LINKEDIN -> urlIcons?.linkedin?.second
        UrlType.SOUNDCLOUD -> urlIcons?.soundcloud?.second
        UrlType.REDDIT -> urlIcons?.reddit?.second
        UrlType.SPOTIFY -> urlIcons?.spotify?.second
        UrlType.TWITTER -> urlIcons?.twitter?.second
        else -> null
    }

    private val fieldsState = MutableLiveData<Pair<List<WidgetCustomField>, List<SocialIcon>>>()
    val fieldsLiveData: MutableLiveData<Pair<List<WidgetCustomField>, List<SocialIcon>>>
        get() = fieldsState

    fun handleFieldLink(name: String, value: String) {
        controller.onFieldLinkClick(this, name, value)
    }

    fun handleSocialIconClick(value: String) {
        controller.onSocialIconClick(this, value)
    }

    fun buildFields(
        fields: List<CustomUserField>,
        values: List<CustomValue>,
        urlIcons: UrlIconsDto?
    ) {
        // If two values share a fieldId, associateBy keeps the last one.
        val valuesByFieldId = values.associateBy { it.fieldId }
        // Walking fields rather than values keeps field order and drops values that have no field.
        val entries = fields.map { field ->
            field to valuesByFieldId[field.id]
        }
        val socialIcons = mutableListOf<SocialIcon>()
        val widgetFields = mutableListOf<WidgetCustomField>()

        for ((field, customValue) in entries) {
            // Skip fields without a value and fields that are not public
            if (customValue == null || !field.public) {
                continue
            }
            // Values without a social icon are shown as regular fields
            val socialIcon = resolveSocialUrl(customValue, urlIcons)
            // An empty string also counts as no icon. For example, an INSTAGRAM value becomes an
            // icon only when urlIcons.instagram has a non-empty second.
            if (socialIcon.isNullOrEmpty()) {
                widgetFields.add(
                    WidgetCustomField(
                        value = customValue.value,
                        name = field.shortTitle ?: field.title,
                        prettyString = customValue.getPrettyString(field.valueType),
                        isUrl = field.valueType == ValueType.URL,
                        isSearchable = field.searchable
                    )
                )
            } else {
                socialIcons.add(SocialIcon(socialIcon, customValue.value))
            }
        }
        // postValue works from any thread. Observers get the value on the main thread, and only
        // the last of several quick posts is delivered.
        fieldsState.postValue(widgetFields to socialIcons)
    }

    /**
     * Each callback receives the calling view model, so one listener can tell widgets apart.
     */
    interface HeaderFieldsListener {
        fun onSocialIconClick(viewModel: HeaderFieldsViewModel, url: String)
        fun onFieldLinkClick(viewModel: HeaderFieldsViewModel, key: String, value: String)
    }

    companion object {
        const val WIDGET_ID = "CUSTOM_USER_FIELDS_WIDGET"
    }
}
