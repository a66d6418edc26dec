/*
 * Holds an agency's client record, with a helper that joins the name parts.
 */
package ca.qualalor.oncallhealthandroid.models

/** An agency's record of a client, as the API server sends it; the agency's name may be missing. */
data class ClientRecord(
    val id: String = "",
    val firstName: String = "",
    val lastName: String = "",
    val organizationId: String = "",
    val organizationName: String? = null
)

/**
 * Trimming drops the space left by an empty part, so a record with only a first name gives that
 * name alone.
 */
fun ClientRecord.getFullName(): String = "$firstName $lastName".trim()
