package com.calvilix.manager.datamodel.auth

import com.calvilix.manager.datamodel.personal.IDCardFrontInfo

class PersonAuthData {
    var id_card_name = ""
    var id_card_birth = ""
    var id_card_address = ""
    var id_card_number = ""
    var id_card_sex = ""
    var id_card_front = ""
    var id_card_back = ""
    var id_card_nationality = ""

    /**
     * Overwrites all eight fields from t, even where t's values are empty.
     */
    fun updateData(t: IDCardFrontInfo) {
        this.id_card_name = t.name
        this.id_card_birth = t.birth
        this.id_card_address = t.address
        this.id_card_nationality = t.nationality
        this.id_card_number = t.number
        this.id_card_sex = t.sex
        this.id_card_front = t.id_card_front
        this.id_card_back = t.id_card_front
    }
}
