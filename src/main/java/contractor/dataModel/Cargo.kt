package contractor.dataModel

/** A cargo of the user's that companies are agreeing on. */
open class GetAgreementInCargoForContractor(
    val cargoCode: String? = null,
    val cityName: String? = null,
    val stateName: String? = null,
    val targetCityName: String? = null,
    val targetStateName: String? = null,
    val loaderType: String? = null,
    val goodType: String? = null,
    val tel: String? = null,
    val weight: String? = null,
    val carCount: String? = null,
    val packingName: String? = null,
    val maximumShippingPrice: String? = null,
    val minimumShippingPrice: String? = null,
    val loadingDate: String? = null,
)

/** A finished cargo: the agreement's fields and the "0"/"1" flags of the vehicles it asked for. */
open class GetFinishedInCargoForContractor(
    val vanet: String? = null,
    val kamyoonet: String? = null,
    val khavar: String? = null,
    val nohsadoYazdah: String? = null,
    val tak: String? = null,
    val joft: String? = null,
    val tereily: String? = null,
    val kafi: String? = null,
    val otaghDar: String? = null,
    val baghalDar: String? = null,
    val compressi: String? = null,
    val mosaghafChadori: String? = null,
    val mosaghafFelezi: String? = null,
    val yakhchalDar: String? = null,
    val bonker: String? = null,
    val tunker: String? = null,
    val kamarShekan: String? = null,
) : GetAgreementInCargoForContractor()

/** A cargo on offer to companies, with the same fields as a finished one. */
class GetOfferInCargoForContractor : GetFinishedInCargoForContractor()
