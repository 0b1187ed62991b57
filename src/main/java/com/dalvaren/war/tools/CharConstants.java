package com.dalvaren.war.tools;

public class CharConstants {
    public static final String C_A = "A";
    public static final String C_B = "B";
    public static final String C_C = "C";
    public static final String C_D = "D";
    public static final String C_E = "E";
    public static final String C_F = "F";
    public static final String C_G = "G";
    public static final String C_H = "H";
    public static final String C_I = "I";
    public static final String C_J = "J";
    public static final String C_K = "K";
    public static final String C_L = "L";
    public static final String C_M = "M";
    public static final String C_N = "N";
    public static final String C_O = "O";
    public static final String C_P = "P";
    public static final String C_Q = "Q";
    public static final String C_R = "R";
    public static final String C_S = "S";
    public static final String C_T = "T";
    public static final String C_U = "U";
    public static final String C_V = "V";
    public static final String C_W = "W";
    public static final String C_X = "X";
    public static final String C_Y = "Y";
    public static final String C_Z = "Z";

    public static final String C_a = "a";
    public static final String C_b = "b";
    public static final String C_c = "c";
    public static final String C_d = "d";
    public static final String C_e = "e";
    public static final String C_f = "f";
    public static final String C_g = "g";
    public static final String C_h = "h";
    public static final String C_i = "i";
    public static final String C_j = "j";
    public static final String C_k = "k";
    public static final String C_l = "l";
    public static final String C_m = "m";
    public static final String C_n = "n";
    public static final String C_o = "o";
    public static final String C_p = "p";
    public static final String C_q = "q";
    public static final String C_r = "r";
    public static final String C_s = "s";
    public static final String C_t = "t";
    public static final String C_u = "u";
    public static final String C_v = "v";
    public static final String C_w = "w";
    public static final String C_x = "x";
    public static final String C_y = "y";
    public static final String C_z = "z";

    public static final String C_0 = "0";
    public static final String C_1 = "1";
    public static final String C_2 = "2";
    public static final String C_3 = "3";
    public static final String C_4 = "4";
    public static final String C_5 = "5";
    public static final String C_6 = "6";
    public static final String C_7 = "7";
    public static final String C_8 = "8";
    public static final String C_9 = "9";



    public static final String C_blank = "";
    public static final String C_space = " ";
}
