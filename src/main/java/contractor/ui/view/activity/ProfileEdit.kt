package contractor.ui.view.activity

/** The edit-profile screen under its other name. */
typealias ProfileEdit = unnamed.EditProfileFragment
