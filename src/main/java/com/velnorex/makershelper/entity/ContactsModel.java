package com.velnorex.makershelper.entity;

import com.velnorex.makershelper.entity.mall.Dictionary;

import java.util.List;

/**
 * A relation entry of dict/getData (famContacts / claContacts). Same record as Dictionary.
 */
public class ContactsModel extends Dictionary {

    public static class ContactsList {
        private List<ContactsModel> data;

        public List<ContactsModel> getData() {
            return data;
        }
    }
}
