package credentials

/** A list of credentials. */
class CredentialList
constructor(
    credentials: ArrayList<Credential>
) {
    // The given ArrayList is not copied, so later changes to it show here.
    val credentials: List<Credential> = credentials
}
