package com.calvilix.manager.datamodel.events

/**
 * Has no fields, so receivers can tell it apart only by its type.
 */
class LoginEvent {
}
