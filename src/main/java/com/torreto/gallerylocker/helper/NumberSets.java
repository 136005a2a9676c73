/*
 * Supplies five fixed lists of four digit strings. Each getter builds a new list on every call,
 * stores it in its field and returns it, so a caller may change the returned list without
 * affecting the next call.
 */
package com.torreto.gallerylocker.helper;

import java.util.ArrayList;

/**
 * Fixed sets of four digits.
 */
public class NumberSets {

    /**
     * Each field holds only the list most recently returned by its getter and is null until that
     * getter runs; nothing in the class reads them back.
     */
    private ArrayList<String> firstSet;
    private ArrayList<String> secondSet;
    private ArrayList<String> thirdSet;
    private ArrayList<String> fourthSet;
    private ArrayList<String> fifthSet;

    public NumberSets() {
    }

    //first set
    public ArrayList<String> getFirstSet() {
        firstSet = new ArrayList<>();
        firstSet.add("5");
        firstSet.add("2");
        firstSet.add("6");
        firstSet.add("9");
        return firstSet;
    }

    //second set
    public ArrayList<String> getSecondSet() {
        secondSet = new ArrayList<>();
        secondSet.add("4");
        secondSet.add("8");
        secondSet.add("6");
        secondSet.add("5");
        return secondSet;
    }

    //third set
    public ArrayList<String> getThirdSet() {

        thirdSet = new ArrayList<>();
        thirdSet.add("7");
        thirdSet.add("5");
        thirdSet.add("9");
        thirdSet.add("2");
        return thirdSet;
    }

    //fourth set
    public ArrayList<String> getFourthSet() {
        fourthSet = new ArrayList<>();
        fourthSet.add("4");
        fourthSet.add("5");
        fourthSet.add("6");
        fourthSet.add("2");
        return fourthSet;
    }

    //fifth set
    public ArrayList<String> getFifthSet() {
        fifthSet = new ArrayList<>();
        fifthSet.add("9");
        fifthSet.add("8");
        fifthSet.add("7");
        fifthSet.add("6");
        return fifthSet;
    }

}
