/*
 * Stores a string list as a single database string and back through StringUtils.join and
 * StringUtils.split. A null list is stored as an empty string.
 */
package com.symerex.client.rest.objectbox;

import com.symerex.client.util.StringUtils;

import io.objectbox.converter.PropertyConverter;

import java.util.List;

public class StringListConverter implements PropertyConverter<List<String>, String> {
    @Override
    public String convertToDatabaseValue(List<String> entityProperty) {
        if (entityProperty == null) {
            return "";
        }
        return StringUtils.join(entityProperty);
    }

    @Override
    public List<String> convertToEntityProperty(String databaseValue) {
        return StringUtils.split(databaseValue);
    }
}
