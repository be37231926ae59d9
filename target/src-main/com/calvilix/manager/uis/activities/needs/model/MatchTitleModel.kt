package com.calvilix.manager.uis.activities.needs.model

class MatchTitleModel : IShowViewType {
  override fun getViewType(): Int {
    return 0
  }

  var title = ""

  var required_num = 0

  var lastIndex = 0

  var maxShowMachine = 5

  var showRefresh = true

  var needs_detail_id = ""

  var price_unit = ""

  var matchedList = ArrayList<Machine>()

  var showedList = ArrayList<Machine>()

  var totalMachine = ArrayList<Machine>()

  /**
   * Page size follows required_num: 3 gives 5, 7 gives 10, 12 gives 20. lastIndex is never reset,
   * so each call advances one page.
   */
  fun onRefresh() {
    maxShowMachine = when {
      required_num <= 5 -> 5
      required_num > 10 -> 20
      else -> 10
    }
    matchedList.clear()
    matchedList.addAll(totalMachine.filter { it.isSelected })
    showedList.clear()
    showedList.addAll(matchedList)
    showedList.addAll(getNextMachineFromTotal())
  }

  // Returns the next page of machines and advances lastIndex, capped at the list end
  private fun getNextMachineFromTotal(): List<Machine> {
    // Example: size 12, lastIndex 10, page 5 returns items 10-11, hides refresh, sets lastIndex
    // 12.
    val tempLastIndex = lastIndex+maxShowMachine
    return if (totalMachine.size <= tempLastIndex) {
      showRefresh = false
      totalMachine.subList(lastIndex, totalMachine.size)
    } else {
      showRefresh = true
      totalMachine.subList(lastIndex, tempLastIndex)
    }.also {
      // Capping at size makes later calls return an empty list, not throw.
      lastIndex = minOf(tempLastIndex, totalMachine.size)
    }
  }
}
