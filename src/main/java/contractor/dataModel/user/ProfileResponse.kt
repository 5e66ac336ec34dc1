/*
 * Holds the user's profile exactly as the server returns it, with every field an optional string.
 * The model package reuses it under the alias Profile.
 */
package contractor.dataModel.user

/**
 * Gson fills it from the profile and profile-update answers.
 */
data class ProfileResponse(
    val firstName: String? = null,
    val lastName: String? = null,
    val fatherName: String? = null,
    val nationalCode: String? = null,
    val mobile: String? = null,
    val phone: String? = null,
    val fax: String? = null,
    val mail: String? = null,
    val website: String? = null,
    val stateName: String? = null,
    val cityName: String? = null,
    val address: String? = null,
    val postalCode: String? = null,
    val mainBoss: String? = null,
    val bossMobile: String? = null,
    val coordinator: String? = null,
    val coordinatorMobile: String? = null,
    /** "1": the first kind of account (modeOne), else the second */
    val mode: String? = null,
    /** "1": active */
    val isActive: String? = null,
)
