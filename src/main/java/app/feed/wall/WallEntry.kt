/*
 * Defines the closed set of entries a wall list can show. Each entry wraps one widget view model
 * and hands it to the widget list through getWidget. The id comes from the wrapped view model for
 * group lists, wall widgets and loading items, and from a fixed string for single sections such as
 * the account header, badges or invite wall, so those keep the same id for every instance. A few
 * entries also forward data into their view model, letting callers update a section through the
 * entry alone.
 */
package app.feed.wall

import app.profile.AccountData
import app.profile.AccountViewModel
import app.profile.BadgesWidget
import app.profile.HeaderFieldsViewModel
import app.wall2.MembersWidgetViewModel
import uk.co.valroro.disciple.core.kernel.model.entity.Account
import uk.co.valroro.disciple.core.kernel.model.entity.CustomUserField
import uk.co.valroro.disciple.core.kernel.model.entity.CustomValue
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId
import uk.co.valroro.disciple.core.service.config.dto.UrlIconsDto
import uk.co.valroro.widgets.wall.group.GroupListViewModel
import wall.WallWidgetVM
import media.ImageFile
import membership.requests.RequestsViewModel
import invite.InviteWallWidgetViewModel
import emaildigest.EmailDigestWallWidgetVM
import loading.LoadingItem
import groupinfo.GroupInfoWallWidgetVM
import app.wall3.HottestLatestViewModel
import widgetlist.WidgetListItem

/**
 * The id given to the constructor serves as both the list item id and the WithEntityId id.
 */
sealed class WallEntry(override val id: String) : WidgetListItem, WithEntityId {

    /**
     * The id tracks the view model, so two group lists with different ids stay distinct items.
     */
    class HorizontalGroupListEntry(val horizontalGroupListWidgetVM: GroupListViewModel) : WallEntry(horizontalGroupListWidgetVM.id) {
        override fun getWidget(): WithEntityId = horizontalGroupListWidgetVM
    }

    class AccountHeaderEntry(val accountWidgetVM: AccountViewModel) : WallEntry("ACCOUNT_HEADER") {
        override fun getWidget(): WithEntityId = accountWidgetVM

        /**
         * Forwards the chosen image straight to the account view model.
         */
        fun onImageSelected(selectedImage: ImageFile) = accountWidgetVM.setImage(selectedImage)

        /**
         * Wraps the account with the hasActions flag in AccountData and publishes it through the
         * view model's accountData.
         */
        fun publishAccount(account: Account, hasActions: Boolean) =
                accountWidgetVM.accountData.setValue(AccountData.fromAccount(account, hasActions))

        /**
         * Publishes into the same accountData as publishAccount, so the latest call wins whether
         * it carried an Account or a Friend.
         */
        fun publishFriend(account: Friend, hasActions: Boolean) =
                accountWidgetVM.accountData.setValue(AccountData.fromFriend(account, hasActions))
    }

    class AccountHeaderFieldsEntry(val customFieldsWidgetVM: HeaderFieldsViewModel) : WallEntry("ACCOUNT_HEADER_FIELDS") {
        override fun getWidget(): WithEntityId = customFieldsWidgetVM

        /**
         * Passes fields, values and the optional icon set to buildFields, which builds the shown
         * header fields.
         */
        fun publishCustomFields(fields: ArrayList<CustomUserField>, values: ArrayList<CustomValue>, customUrlIcons: UrlIconsDto?) {
            customFieldsWidgetVM.buildFields(fields, values, customUrlIcons)
        }
    }

    class InviteWallEntry(val inviteWallWidgetVM: InviteWallWidgetViewModel) : WallEntry("INVITE_WALL") {
        override fun getWidget(): WithEntityId = inviteWallWidgetVM
    }

    class EmailDigestWallEntry(val emailDigestWallWidgetVM: EmailDigestWallWidgetVM) : WallEntry("WALL_EMAIL_DIGEST") {
        /**
         * With no declared return type, the override returns the specific view model type rather
         * than WithEntityId.
         */
        override fun getWidget() = emailDigestWallWidgetVM
    }

    class BadgesSectionEntry(val badgesSectionWidgetVM: BadgesWidget) : WallEntry("BADGES_SECTION") {
        override fun getWidget() = badgesSectionWidgetVM
    }

    class MembersCardEntry(val membersCardWidgetVM: MembersWidgetViewModel) : WallEntry("WALL_MEMBERS_COMPONENT") {
        override fun getWidget() = membersCardWidgetVM
    }

    /**
     * The id matches the view model id that MembersCardPresenter compares against relay events.
     */
    class WallWidgetEntry(val wallWidget: WallWidgetVM) : WallEntry(wallWidget.id) {
        override fun getWidget() = wallWidget
    }

    /**
     * A loading item keeps its own id, so several loading rows can sit in one list.
     */
    class LoadingEntry(val loadingWidget: LoadingItem) : WallEntry(loadingWidget.id) {
        override fun getWidget(): WithEntityId = loadingWidget
    }

    class GroupHeaderWallEntry(val groupHeaderWallWidgetVM: GroupInfoWallWidgetVM)
        : WallEntry("GROUP_HEADER_WALL") {
        override fun getWidget(): WithEntityId = groupHeaderWallWidgetVM
    }

    class HottestLatestWallEntry(val hottestLatestWidgetVM: HottestLatestViewModel)
        : WallEntry("HOTTEST_LATEST_WALL") {
        override fun getWidget(): WithEntityId = hottestLatestWidgetVM
    }

    class RequestMembershipWallEntry(val requestMembershipWidgetVM: RequestsViewModel)
        : WallEntry("GROUP_REQUEST_MEMBERSHIP_WALL") {
        override fun getWidget(): WithEntityId = requestMembershipWidgetVM
    }
}
