package com.calvilix.manager.datamodel.personal

/**
 * The status value matches each constant's ordinal (0 to 3). Compare against status, not ordinal,
 * so reordering stays safe.
 */
enum class AuthStatus(val status: Int) {
    NONE(0),
    WAITING(1),
    FAILED(2),
    SUCCESS(3),
}
