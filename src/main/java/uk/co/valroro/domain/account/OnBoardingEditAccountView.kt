/*
 * Drives an onboarding screen for editing an account: it inflates a layout into a container inside
 * the fragment's view, binds and styles its widgets, and connects them to an AccountViewModel. On
 * ON_CREATE it builds the views, attaches observers and asks the view model to load custom fields,
 * mailing lists and the user. Saving runs as a chain: validate the name, optionally upload the
 * picked avatar, update the user, then save the custom values and complete onboarding. When
 * onboarding completes, a single event is posted on events. On ON_DESTROY the text watchers
 * recorded in textWatchers are removed and pending Rx work is disposed.
 */
package uk.co.valroro.domain.account

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.account2.AccountViewModel
import app.account2.CustomFieldEditView
import app.account2.MailingListAdapter
import app.core.data.SingleUseEvent as Event
import app.core.data.postEvent
import app.onboarding.EditAccountView
import app.styling.appComponent
import app.styling.withAlpha
import app.theme.ColorRole
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonObject
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar
import dagger.hilt.EntryPoints
import dialogs.DialogFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import javax.inject.Provider
import profile.form.FieldValidator
import profile.form.LengthValidator
import timber.log.Timber
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.model.entity.CustomUserField
import uk.co.valroro.disciple.core.repository.account.AccountRepository
import uk.co.valroro.disciple.core.repository.posts.model.value.UploadMediaFile
import uk.co.valroro.disciple.core.repository.posts.model.value.UploadMediaFileType
import uk.co.valroro.disciple.core.service.upload.UploadProgressListener
import uk.co.valroro.feature.mediapicker.PickMedia
import view.hideKeyboard
import view.setBackgroundTint

/**
 * Acts only on ON_CREATE and ON_DESTROY through onStateChanged. containerId must name a ViewGroup
 * inside the fragment's view, because the layout is inflated into it.
 */
class OnBoardingEditAccountView(
  private val containerId: Int,
  private val fragment: Fragment,
  private val pickImages: PickMedia
) : LifecycleEventObserver, EditAccountView {

  /**
   * Hilt entry point, resolved from the application context by dependencies() each time it is
   * called.
   */
  interface Dependencies {
    fun accountRepository(): AccountRepository
    fun accountViewModelProvider(): Provider<AccountViewModel>
  }

  private val disposables = CompositeDisposable()
  private val fieldValidator = FieldValidator()
  private val mailingAdapter = MailingListAdapter()
  /**
   * Every watcher added to a name or custom-field EditText is recorded here so that ON_DESTROY can
   * detach it. Because the map is keyed by EditText, adding a second watcher to the same field
   * would replace the first entry.
   */
  private val textWatchers = mutableMapOf<EditText, TextWatcher>()

  /**
   * Gets Unit once completeOnboardingResult emits; callers read it through the read-only events.
   */
  private val _events = MutableLiveData<Event<Unit>>()
  override val events: LiveData<Event<Unit>> = _events
  
  private lateinit var viewModel: AccountViewModel
  private lateinit var fieldsContainer: LinearLayout
  private lateinit var userNameLayout: TextInputLayout
  private lateinit var userNameHint: TextView
  private lateinit var userNameHelper: TextView
  private lateinit var userNameEditText: TextInputEditText
  private lateinit var tcText: TextView
  private lateinit var avatarImage: ImageView
  private lateinit var progressBar: CircleProgressBar
  private lateinit var mailList: RecyclerView
  private lateinit var mailListLabel: TextView
  private lateinit var saveButton: TextView
  private lateinit var accountRepository: AccountRepository
  /**
   * Set by the avatar picker; when it is non-null, the save button uploads this file before
   * updating the user.
   */
  private var selectedImage: DocumentFile? = null
  /**
   * Null until setupUserName runs. updateSaveButton treats null as an invalid name, but the save
   * click dereferences it with !!.
   */
  private var userNameValidator: LengthValidator? = null
  
  private fun setupAvatarClick() {
    avatarImage.setOnClickListener {
      pickImages.pickSingle { file ->
        selectedImage = file
        // Only previews the picked file in the avatar view; nothing is uploaded until the save
        // button is tapped.
        loadAvatar { item -> item.load(file.uri) }
      }
    }
  }

  private fun setupTermsText() {
    tcText.highlightColor = Color.TRANSPARENT
    tcText.movementMethod = LinkMovementMethod.getInstance()
  }

  private fun setupSaveButton() {
    saveButton.setOnClickListener {
      val nameValid = userNameValidator!!.validate(userNameEditText.text?.toString(), false)
      // An invalid name stops the save here, before the progress bar is shown or any request is
      // made.
      if (!nameValid) {
        return@setOnClickListener
      }
      setProgressVisible(true)
      // With a picked image, updateUser is called from inside uploadAvatar once the upload
      // finishes; otherwise it is called straight away.
      selectedImage?.let {
        uploadAvatar(it)
      } ?: run {
        updateUser()
      }
      // Sent right away with the adapter's ids, without waiting for the upload or the user update.
      viewModel.registerMailingList(mailingAdapter.getAllIds())
    }
  }
  
  private fun setupUserName() {
    val context = userNameHelper.context
    userNameLayout.isHelperTextEnabled = false
    userNameLayout.isErrorEnabled = false
    
    // The same 20%-alpha colour is used for the active and inactive states, so the underline tint
    // does not change with state.
    val tintColor = ColorRole.POST_DETAIL.colorInt(context).withAlpha(0.2f)
    val states =
      arrayOf(intArrayOf(-android.R.attr.state_active), intArrayOf(android.R.attr.state_active))
    val colors = intArrayOf(tintColor, tintColor)
    userNameEditText.backgroundTintList = ColorStateList(states, colors)
  
    // The callbacks restyle the field. Too long or too short shows the matching message and turns
    // the text and underline red; valid hides the helper and restores the theme colours.
    userNameValidator = LengthValidator(
      null,
      26,
      object : LengthValidator.Callback {
        override fun onValid() {
          userNameHelper.isVisible = false
          userNameEditText.setTextColor(userNameEditText.context.appComponent().colorOf("post_text"))
          userNameEditText.setBackgroundTint(userNameEditText.context.appComponent().colorOf("post_detail").withAlpha(0.2f))
        }
      
        // Leaves the current styling as it is.
        override fun onUnchanged() {}
      
        override fun onTooLong() {
          userNameHelper.isVisible = true
          userNameHelper.text = context.getString(R.string.error_message_validate_username)
          userNameEditText.setTextColor(ContextCompat.getColor(userNameEditText.context, R.color.disciple_red))
          userNameEditText.setBackgroundTint(ContextCompat.getColor(userNameEditText.context, R.color.disciple_red))
        }

        override fun onTooShort() {
          userNameHelper.isVisible = true
          userNameHelper.text = context.getString(R.string.error_message_empty_username)
          userNameEditText.setTextColor(ContextCompat.getColor(userNameEditText.context, R.color.disciple_red))
          userNameEditText.setBackgroundTint(ContextCompat.getColor(userNameEditText.context, R.color.disciple_red))
        }
      }
    )
  
    userNameLayout.hint = context.getString(R.string.username_hint)
    userNameHint.text = context.getString(R.string.username_hint)
    userNameHelper.isVisible = false
    userNameHelper.setTextColor(ContextCompat.getColor(context, R.color.disciple_red))
    userNameEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
    userNameEditText.maxLines = 1
  
    val textWatcher = object : TextWatcher {
      override fun afterTextChanged(s: Editable?) {}
      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
      // Every keystroke in the name re-evaluates whether save is enabled.
      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        updateSaveButton()
      }
    }
    userNameEditText.addTextChangedListener(textWatcher)
    // Recorded so that ON_DESTROY can remove it.
    textWatchers[userNameEditText] = textWatcher
  }

  private fun observeViewModel(vm: AccountViewModel, owner: LifecycleOwner) {
    vm.customUserFields.observe(owner, { fields ->
      if (fieldsContainer.childCount != 0) {
        return@observe
      }
    
      for (field in fields) {
        if (field.showOnOnboarding) {
          val view = createFieldView(fieldsContainer.context, field)
          fieldsContainer.addView(view)
        }
      }
    })
    vm.mailingList.observe(owner, { value ->
      if (value.isNotEmpty()) {
        mailingAdapter.submitList(value)
        mailList.layoutManager = LinearLayoutManager(fragment.requireView().context)
        mailList.adapter = mailingAdapter
        mailListLabel.isVisible = true
        tcText.isVisible = true
      }
    })
    observeErrors(vm, owner)
    observeUser(vm, owner)
    observeUserResult(vm, owner)
  }

  private fun dependencies() =
    EntryPoints.get(fragment.requireContext().applicationContext, Dependencies::class.java)

  /**
   * Builds a field view with no initial value. After each edit it validates this field and
   * refreshes the save button, and it validates again whenever the field gains focus.
   */
  private fun createFieldView(context: Context, field: CustomUserField) =
    CustomFieldEditView(context).apply {
      customField = field
      customValue = null
      usePlainColours = true
      buildView()
      textInputEditText.run {
        val watcher = object : TextWatcher {
          override fun afterTextChanged(s: Editable?) {
            fieldValidator.checkField(this@apply, true)
            updateSaveButton()
          }
  
          override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
          override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}   
        }
        addTextChangedListener(watcher)
        textWatchers[this] = watcher
      }
    
      setFocusChangedListener { _, hasFocus ->
        if (hasFocus) {
          fieldValidator.checkField(this, true)
        }
      }
    }

  /**
   * Because attachToRoot is true, inflate returns the container ViewGroup rather than the layout's
   * own root; bindViews searches beneath it.
   */
  private fun Fragment.inflateUpdateUser() =
    requireView().run {
      findViewById<ViewGroup>(containerId).let {
        LayoutInflater.from(this@run.context).inflate(R.layout.update_user, it, true)
      }
    }
  
  private fun bindViews(rootView: View) = rootView.run {
    // The !! makes a missing id fail immediately during ON_CREATE instead of later on first use.
    progressBar = findViewById(R.id.progress_bar)!!
    fieldsContainer = findViewById(R.id.profile_edit_container)!!
    userNameLayout = findViewById(R.id.text_input_layout)!!
    userNameHint = findViewById(R.id.tv_hint)!!
    userNameHelper = findViewById(R.id.tv_helper)!!
    userNameEditText = findViewById(R.id.text_input_edittext)!!
    tcText = findViewById(R.id.umg_tc)!!
    avatarImage = findViewById(R.id.avatar_image)!!
    saveButton = findViewById(R.id.update_profile_p_done_button)!!
    mailList = findViewById(R.id.mail_list)!!
    mailListLabel = findViewById(R.id.mail_list_label)!!
  }

  /**
   * A null or empty URL shows the placeholder drawable instead of making a request.
   */
  private fun showAvatar(avatarUrl: String?) {
    if (!avatarUrl.isNullOrEmpty()) {
      loadAvatar { item -> item.load(avatarUrl) }
    } else {
      avatarImage.setImageDrawable(avatarImage.appComponent().drawable("avatar_placeholder_post"))
    }
  }

  private fun observeErrors(vm: AccountViewModel, owner: LifecycleOwner) {
    vm.errors.observe(owner, { event ->
      val error = event.contentIfNotHandled ?: return@observe
      
      // Maps the display_name error code to a dialog. "taken" and "not_available" show the same
      // texts, and any other code, including null, falls to the generic title.
      when(error.getError("display_name")) {
        "taken" -> showErrorDialog(
          fragment.getString(R.string.error_message_user_taken),
          fragment.getString(R.string.error_message_user_taken_desc)
        )
        "too_short"      -> {
          showErrorDialog(
            fragment.getString(R.string.something_wrong),
            fragment.getString(R.string.error_message_validate_username)
          )
        }
        "not_available" -> {
          showErrorDialog(
            fragment.getString(R.string.error_message_user_taken),
            fragment.getString(R.string.error_message_user_taken_desc)
          )
        }
        else -> {
          showErrorDialog(
            fragment.getString(R.string.something_wrong),
            fragment.getString(R.string.error_message_user_taken_desc)
          )
        }
      }
      
      // Whichever dialog is shown, progress is hidden and focus returns to the name so it can be
      // corrected.
      setProgressVisible(false)
      userNameEditText.requestFocus()
    })

    // The event's payload is ignored; any emission hides progress and shows a generic toast.
    vm.customValuesError.observe(owner, { event ->
      setProgressVisible(false)
      Toast.makeText(fragment.requireContext(), fragment.getString(R.string.error_generic), Toast.LENGTH_LONG).show()
    })
  }

  private fun observeUser(vm: AccountViewModel, owner: LifecycleOwner) {
    // Each emission of user starts saving the custom values. That emission of customValuesUpdated
    // triggers completeOnboarding, whose result hides progress and posts the event.
    vm.user.observe(owner, {
      saveCustomValues()
    })

    vm.customValuesUpdated.observe(owner, {
      vm.completeOnboarding()
    })

    vm.completeOnboardingResult.observe(owner, {
      setProgressVisible(false)
      _events.postEvent(Unit)
    })
  }

    private fun observeUserResult(vm: AccountViewModel, owner: LifecycleOwner) {
    // On success it fills in the name and shows the avatar variant that fits the view's size. On
    // failure it logs the error and shows a connection dialog, leaving the form as it was.
    vm.userResult.observe(owner, { result ->
      if (result.exceptionOrNull() == null) {
        val user = result.getOrThrow()

        setUserName(user.displayName)

        // The measured size is only meaningful after layout. If the view has not been laid out
        // yet, the size is read on the next layout change, and the listener removes itself so the
        // avatar is chosen once.
        if (avatarImage.isLaidOut && !avatarImage.isLayoutRequested) {
          showAvatar(
            user.avatar?.bestByRatioAndSpec(
              avatarImage.measuredWidth.toFloat(),
              avatarImage.measuredHeight.toFloat()
            )?.baseUrl
          )
        } else {
          avatarImage.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
              v: View,
              left: Int,
              top: Int,
              right: Int,
              bottom: Int,
              oldLeft: Int,
              oldTop: Int,
              oldRight: Int,
              oldBottom: Int
            ) {
              v.removeOnLayoutChangeListener(this)
              showAvatar(
                user.avatar?.bestByRatioAndSpec(
                  v.measuredWidth.toFloat(),
                  v.measuredHeight.toFloat()
                )?.baseUrl
              )
            }
          })
        }

        // setText below already fires the name watcher; this call also covers the custom fields.
        updateSaveButton()
      } else {
        Timber.e(result.exceptionOrNull(), "Failed to load account data")

        showErrorDialog(
          fragment.getString(R.string.something_wrong),
          fragment.getString(R.string.poor_network_connection)
        )
      }
    })
  }
  
  // Save profile
  
  private fun saveCustomValues() {
    // Each CustomFieldEditView writes its value into valueMap, and other children are skipped. The
    // result is sent as {"values": valueMap}.
    val valueMap = JsonObject()
    for (child in fieldsContainer.children) {
      if (child is CustomFieldEditView) {
        child.writeValue(valueMap)
      }
    }
    viewModel.updateCustomUserValues(
      JsonObject().apply {
        add("values", valueMap)
      }
    )
  }
  
  // Utilities
  
  private fun setUserName(displayName: CharSequence?) {
    // Setting the text fires the name watcher, which refreshes the save button.
    userNameEditText.setText(displayName, TextView.BufferType.EDITABLE)
  }

  private fun setProgressVisible(visible: Boolean) {
    progressBar.isVisible = visible
  }

  // region Lifecycle #################################################################################################

  override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
    // The order matters: views are bound before setup touches them, setupUserName creates the
    // validator used by the save click, and observers are attached before the load calls.
    if (event == Lifecycle.Event.ON_CREATE) {
      accountRepository = dependencies().accountRepository()

      val rootView = fragment.inflateUpdateUser()
      bindViews(rootView)
      setupUserName()
      setupAvatarClick()
      setupSaveButton()
      setupTermsText()

      fieldsContainer.setOnClickListener { it?.hideKeyboard() }

      val factory = viewModelFactory {
        initializer {
          dependencies().accountViewModelProvider().get()
        }
      }
      // The delegate scopes the view model to the fragment. The factory runs only when no instance
      // exists yet, so a recreated view reuses the existing view model.
      val accountViewModel: AccountViewModel by fragment.viewModels { factory }
      viewModel = accountViewModel
      // The observers are bound to the fragment's view lifecycle.
      observeViewModel(accountViewModel, fragment.viewLifecycleOwner)

      // Loaded after the observers are attached, so the results reach the views just bound.
      accountViewModel.loadCustomUserFields()
      accountViewModel.loadMailingList()
      accountViewModel.loadUser()
    }

    if (event == Lifecycle.Event.ON_DESTROY) {
      // Detaches every recorded watcher so the views no longer call back into this object.
      for ((editText, watcher) in textWatchers) {
        editText.removeTextChangedListener(watcher)
      }
      textWatchers.clear()
      // Disposes a running avatar upload, so its callbacks no longer touch the progress bar or
      // call updateUser.
      disposables.clear()
    }
  }

  // endregion ####################################################################################################

  private fun loadAvatar(load: (RequestManager) -> RequestBuilder<Drawable>) {
    // The caller picks the source, a URL or a picked file's URI. Every load gets the same
    // placeholder and a circular crop.
    load(Glide.with(avatarImage.context))
      .placeholder(avatarImage.appComponent().drawable("avatar_placeholder_post"))
      .apply(RequestOptions.circleCropTransform())
      .into(avatarImage)
  }
  
  /**
   * The dialog offers only a cancel button.
   */
  private fun showErrorDialog(title: CharSequence, message: CharSequence) {
    DialogFactory.create(fragment) { builder ->
      builder.title(title)
      builder.message(message)
      builder.cancelButton(fragment.getString(R.string.cancel_button))
    }.show()
  }
  
  private fun uploadAvatar(image: DocumentFile) {
    // When the file has no name, nothing is uploaded and updateUser is not called from here.
    image.name?.let { name ->
      accountRepository.uploadAvatar(
        UploadMediaFile.create(
          UploadMediaFileType.IMAGE,
          name,
          image.uri,
          fragment.requireContext().applicationContext
        ),
        object : UploadProgressListener {
          // Upload progress goes straight into the progress bar.
          override fun onProgressChange(progress: Int) {
            progressBar.progress = progress
          }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ it.either(
          { updateUser() },
          {
            progressBar.isVisible = false
            updateUser()
          }
        ) }) {
          updateUser()
        }
        .addTo(disposables)
    }
  }
  
  /**
   * Only the display name is passed as text; the other slots are null and the last argument is
   * true.
   */
  private fun updateUser() {
    viewModel.updateUser(
      null,
      null,
      null,
      userNameEditText.text?.toString(),
      null,
      true
    )
  }

  /**
   * Save is enabled only when the name and every custom field in the container pass validation.
   * For example, a valid name with one failing field leaves the button disabled.
   */
  private fun updateSaveButton() {
    val fieldsValid = fieldValidator.checkGroup(fieldsContainer)
    val nameValid = userNameValidator?.validate(userNameEditText.text?.toString(), false) ?: false
    saveButton.isEnabled = nameValid && fieldsValid
  }
}
