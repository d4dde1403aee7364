/*
 * Turns a list of people into filter entries for the configured entity. Each person whose
 * serialized attributes hold a non-empty value for the spec's filter id yields one entry. That
 * entry is keyed by the spec's search parameter and shows the person's name and logo image. Any
 * person without such a value is dropped.
 */
package com.symerex.client.connect.core.pcd

import com.symerex.client.rest.data.ImageData
import com.symerex.client.rest.data.Person
import com.symerex.client.util.StringUtils
import io.reactivex.rxjava3.functions.Function

class PersonFilterMapper(private val filterSpec: PCDFilterEntityConfig) :
    Function<Any, Any> {

    override fun apply(persons: Any): Any {
        // Only the List part of this cast is checked at run time: a non-list input throws here,
        // while elements that are not Person fail later in the loop.
        val filterDataList = persons as List<Person>
        val list = mutableListOf<PCDFilterData>()
        for (person in filterDataList) {
            val personAttrMap = person.serializeToMap()
            // Check if the person has the key of the spec and a value for it, construct a filter with that info
            if (personAttrMap.containsKey(filterSpec.entityFilterId) &&
                StringUtils.isNotEmpty(personAttrMap[filterSpec.entityFilterId].toString())
            ) {
                list.add(
                    PCDFilterData(
                        filterKey = filterSpec.pcdSearchParam,
                        filterValue = personAttrMap[filterSpec.entityFilterId].toString(),
                        displayName = person.personName,
                        listOf(ImageData().apply { id = person.logo_image })
                    )
                )
            }
        }
        return list
    }
}
