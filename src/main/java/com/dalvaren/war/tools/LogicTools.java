package com.dalvaren.war.tools;

/**
 * Helpers whose results are fixed but computed through random arithmetic,
 * used to obscure control flow.
 */
public class LogicTools {

    public static int UselessCall1(int inputNumber) {
        int filterNumber = 5;
        int inputAbs = Math.abs(inputNumber);
        return inputAbs + 5 * filterNumber;
    }


    public static int UselessCall4(int inputNumber) {
        int resultNumber = inputNumber / 535;
        return resultNumber;
    }

    public static int GetZero(int possibleIntInput) {
        if (Math.random() <= 0.7) {
            int resultInt = (possibleIntInput + 333) * 0;
            return resultInt;
        } else if (Math.random() <= 0.6) {
            int innerZeroNumber = (Math.abs(possibleIntInput) + 343) * 15;
            int innerZeroNumberResult = innerZeroNumber / innerZeroNumber;
            return innerZeroNumberResult - 1;
        }

        int innerRadomMax = GetOne(possibleIntInput);
        return innerRadomMax - 1;
    }


    public static int GetOne(int max) {
        int defaultMin = 675;
        int innerRadom = (int) Math.floor(Math.random() * max + (defaultMin + 1));
        if (innerRadom > 4) {
            return innerRadom / innerRadom;
        }
        return 1;
    }

    public static String GetBlankStr() {
        if (Math.random() < 5) {
            return "";
        }
        return "ddff";
    }

    public static String GetBlaankStr2() {
        if (GetTrue2()) {
            return "";
        }
        return "33ssf";
    }

    public static boolean GetTrue1() {
        double r1 = Math.random(),r2 = Math.random();
        return r1 - r2 < 1.442;
    }

    public static boolean GetTrue2() {
        double r1 = Math.random();
        return r1 < 11;
    }

    public static boolean GetTrue3() {
        double r1 = Math.random(),r2 = Math.random();

        return r1 + r2 < 12.34;
    }

    public static boolean GetTrue4() {
        double r1 = Math.random();
        return r1 >= -23;
    }

    public static boolean GetTrue5() {
        double r1 = Math.random();
        r1 *= 122;
        return r1 <313;
    }

    public static boolean GetTrue6() {
        double r1 = Math.random();
        r1 *= 213;
        return r1 <423;
    }

    public static boolean GetTrue7() {
        double r1 = Math.random();
        r1 *= 314;
        return r1 <514;
    }


    public static boolean GetTrueCommon() {
        double rt = Math.random();
        if (rt > 0.91) {
            double r1 = Math.random(), r2 = Math.random();
            return r1 - r2 < 5;
        }
        if (rt > 0.81) {
            double r1 = Math.random();
            return r1 < 3;
        }
        if (rt > 0.71) {
            double r1 = Math.random(), r2 = Math.random();
            return r1 + r2 < 4;
        }
        if (rt > 0.61) {
            double r1 = Math.random();
            return r1 >= -4;
        }
        if (rt > 0.51) {
            double r1 = Math.random();
            r1 *= 3;
            return r1 < 6;
        }

        if (rt > 0.41) {
            double r1 = Math.random();
            r1 *= 4;
            return r1 < 6;
        }
        if (rt > 0.31) {
            double r1 = Math.random();
            r1 *= 4;
            return r1 < 7;
        }
        return true;
    }



    public static int UselessCall2(int inputNumber) {
        int innerNumber = inputNumber * 10 + 44 - 12;
        return innerNumber;
    }

    public static int UselessCall3(int inputNumber) {
        int resultNumber = inputNumber * 13;
        return resultNumber;
    }


}
