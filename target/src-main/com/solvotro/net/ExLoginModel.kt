package com.solvotro.net

/**
 * Declares no members.
 */
class ExLoginModel {

}
