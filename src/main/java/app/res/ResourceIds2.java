/*
 * Holds a fixed table of named int constants and int arrays with no methods, so other classes read
 * every value straight from the field names. The scalar fields are compile-time constants: javac
 * copies their values into each class that reads them. A changed value reaches those classes only
 * when they are recompiled, and reading one of these fields does not start initialization of this
 * class. The array fields are not constants. They are built once, in declaration order, when the
 * class is first initialized, and the first read of any array field triggers that. Many scalar
 * names fall into runs whose values step by one, and several arrays repeat a sequence found in
 * another array.
 */
package app.res;

/**
 * The class is final, so no subclass can exist. It declares no constructor, so Java supplies a
 * public no-argument one. An instance carries no state of its own because every field is static.
 */
public final class ResourceIds2 {
    /**
     * The uppercase names with suffix 0 form one unbroken run, each one more than the letter
     * before: resA0 = 3, resB0 = 4, and so on through all 26 letters to resZ0 = 3 + 25 = 28.
     */
    public static final int resA0 = 3;
    /**
     * The uppercase suffix-1 names rise by one from resA1 = 4 to resT1 = 23, which is 20 letters.
     * resU1 is not declared, and resV1 and resW1 restart at 0 and 1. resA1 also shares the value 4
     * with resA6 and resB0, so a value here cannot be mapped back to a single name.
     */
    public static final int resA1 = 4;
    /**
     * resA2 and resA3 both equal 15, and resB2 and resB3 both equal 16. Java allows equal values
     * under different names, but two such fields used as case labels in one switch fail to compile
     * as duplicate labels.
     */
    public static final int resA2 = 15;
    public static final int resA3 = 15;
    /**
     * The uppercase suffix-6 names rise by one from resA6 = 4 to resV6 = 25, which is 22 letters.
     * resW6 is absent, and resX6, resY6 and resZ6 restart at 0, 1 and 2.
     */
    public static final int resA6 = 4;
    /**
     * The uppercase suffix-7 names cover all 26 letters in steps of one, from resA7 = 13 to resZ7
     * = 13 + 25 = 38. The next value, 39, goes to resa8.
     */
    public static final int resA7 = 13;
    public static final int resB0 = 4;
    public static final int resB1 = 5;
    public static final int resB2 = 16;
    public static final int resB3 = 16;
    public static final int resB6 = 5;
    public static final int resB7 = 14;
    /**
     * resB8 = 0, resC8 = 1 and resD8 = 2 are the only uppercase suffix-8 names, and they form a
     * short run starting at zero.
     */
    public static final int resB8 = 0;
    public static final int resC0 = 5;
    public static final int resC1 = 6;
    /**
     * The uppercase suffix-3 names jump from resB3 = 16 to resC3 = 19, and none of them takes 17
     * or 18. The run then continues with resD3 = 20 and resE3 = 21.
     */
    public static final int resC3 = 19;
    /**
     * Uppercase suffix-4 names come in short runs that each restart at 0: resC4 and resD4 are 0
     * and 1, resF4 and resG4 are 0 and 1, resJ4 to resL4 are 0 to 2, resN4 to resP4 are 0 to 2,
     * and resR4 and resS4 are 0 and 1.
     */
    public static final int resC4 = 0;
    public static final int resC6 = 6;
    public static final int resC7 = 15;
    public static final int resC8 = 1;
    public static final int resD0 = 6;
    public static final int resD1 = 7;
    /**
     * resD2 = 0 is the only suffix-2 name before resI2, where a separate run of 0, 1, 2 begins.
     */
    public static final int resD2 = 0;
    public static final int resD3 = 20;
    public static final int resD4 = 1;
    public static final int resD6 = 7;
    public static final int resD7 = 16;
    public static final int resD8 = 2;
    public static final int resE0 = 7;
    public static final int resE1 = 8;
    public static final int resE3 = 21;
    public static final int resE6 = 8;
    public static final int resE7 = 17;
    /**
     * The single-letter uppercase names resF to resQ run from 0 to 11, which is 12 letters with no
     * gaps. resU and resV restart at 0 and 1, and resX, resY and resZ restart at 0, 1 and 2.
     */
    public static final int resF = 0;
    public static final int resF0 = 8;
    public static final int resF1 = 9;
    public static final int resF4 = 0;
    public static final int resF6 = 9;
    public static final int resF7 = 18;
    public static final int resG = 1;
    public static final int resG0 = 9;
    public static final int resG1 = 10;
    /**
     * resG3, resH3 and resI3 hold 0, 1 and 2. The next uppercase suffix-3 run starts at resK3 = 1
     * instead of 0, because no resJ3 is declared.
     */
    public static final int resG3 = 0;
    public static final int resG4 = 1;
    /**
     * resG5 and resM5 are both 0 as lone names. The longer suffix-5 run starts at resP5.
     */
    public static final int resG5 = 0;
    public static final int resG6 = 10;
    public static final int resG7 = 19;
    public static final int resH = 2;
    public static final int resH0 = 10;
    public static final int resH1 = 11;
    public static final int resH3 = 1;
    public static final int resH6 = 11;
    public static final int resH7 = 20;
    public static final int resI = 3;
    public static final int resI0 = 11;
    public static final int resI1 = 12;
    /**
     * resI2, resJ2 and resK2 form a three-name run of 0, 1 and 2, and no uppercase suffix-2 name
     * follows it.
     */
    public static final int resI2 = 0;
    public static final int resI3 = 2;
    public static final int resI6 = 12;
    public static final int resI7 = 21;
    public static final int resJ = 4;
    public static final int resJ0 = 12;
    public static final int resJ1 = 13;
    public static final int resJ2 = 1;
    public static final int resJ4 = 0;
    public static final int resJ6 = 13;
    public static final int resJ7 = 22;
    public static final int resK = 5;
    public static final int resK0 = 13;
    public static final int resK1 = 14;
    public static final int resK2 = 2;
    /**
     * resK3 = 1 opens a run that goes on to resN3 = 4. It then steps to resO3 = 6, leaving 5
     * unused, and continues to resR3 = 9.
     */
    public static final int resK3 = 1;
    public static final int resK4 = 1;
    public static final int resK6 = 14;
    public static final int resK7 = 23;
    public static final int resL = 6;
    public static final int resL0 = 14;
    public static final int resL1 = 15;
    public static final int resL3 = 2;
    public static final int resL4 = 2;
    public static final int resL6 = 15;
    public static final int resL7 = 24;
    public static final int resM = 7;
    public static final int resM0 = 15;
    public static final int resM1 = 16;
    public static final int resM3 = 3;
    public static final int resM5 = 0;
    public static final int resM6 = 16;
    public static final int resM7 = 25;
    public static final int resN = 8;
    public static final int resN0 = 16;
    public static final int resN1 = 17;
    public static final int resN3 = 4;
    public static final int resN4 = 0;
    public static final int resN6 = 17;
    public static final int resN7 = 26;
    public static final int resO = 9;
    public static final int resO0 = 17;
    public static final int resO1 = 18;
    /**
     * The uppercase suffix-3 run skips 5 here: resN3 = 4 is followed by resO3 = 6, and the run
     * goes on to resP3 = 7, resQ3 = 8 and resR3 = 9.
     */
    public static final int resO3 = 6;
    public static final int resO4 = 1;
    public static final int resO6 = 18;
    public static final int resO7 = 27;
    public static final int resP = 10;
    public static final int resP0 = 18;
    public static final int resP1 = 19;
    public static final int resP3 = 7;
    public static final int resP4 = 2;
    /**
     * resP5 = 0 starts a run of ten uppercase suffix-5 names, P through Y, that reaches resY5 = 9.
     */
    public static final int resP5 = 0;
    public static final int resP6 = 19;
    public static final int resP7 = 28;
    public static final int resQ = 11;
    public static final int resQ0 = 19;
    public static final int resQ1 = 20;
    public static final int resQ3 = 8;
    public static final int resQ5 = 1;
    public static final int resQ6 = 20;
    public static final int resQ7 = 29;
    public static final int resR0 = 20;
    public static final int resR1 = 21;
    public static final int resR3 = 9;
    public static final int resR4 = 0;
    public static final int resR5 = 2;
    public static final int resR6 = 21;
    public static final int resR7 = 30;
    public static final int resS0 = 21;
    public static final int resS1 = 22;
    public static final int resS4 = 1;
    public static final int resS5 = 3;
    public static final int resS6 = 22;
    public static final int resS7 = 31;
    public static final int resT0 = 22;
    public static final int resT1 = 23;
    /**
     * resT3 = 0 begins a run of seven letters, T through Z, ending at resZ3 = 6. This run reuses
     * values 0 to 6, which the earlier suffix-3 runs already hold.
     */
    public static final int resT3 = 0;
    public static final int resT5 = 4;
    public static final int resT6 = 23;
    public static final int resT7 = 32;
    /**
     * resU = 0 restarts the single-letter run after resQ = 11. resR, resS and resT are not
     * declared.
     */
    public static final int resU = 0;
    public static final int resU0 = 23;
    public static final int resU3 = 1;
    public static final int resU5 = 5;
    public static final int resU6 = 24;
    public static final int resU7 = 33;
    public static final int resV = 1;
    public static final int resV0 = 24;
    /**
     * resV1 = 0 and resW1 = 1 start over after the resA1 to resT1 run, which ended at 23.
     */
    public static final int resV1 = 0;
    public static final int resV3 = 2;
    public static final int resV5 = 6;
    public static final int resV6 = 25;
    public static final int resV7 = 34;
    public static final int resW0 = 25;
    public static final int resW1 = 1;
    public static final int resW3 = 3;
    public static final int resW5 = 7;
    public static final int resW7 = 35;
    /**
     * resX, resY and resZ hold 0, 1 and 2, separate from the resU and resV pair just above.
     */
    public static final int resX = 0;
    public static final int resX0 = 26;
    public static final int resX3 = 4;
    public static final int resX5 = 8;
    public static final int resX6 = 0;
    public static final int resX7 = 36;
    public static final int resY = 1;
    public static final int resY0 = 27;
    public static final int resY3 = 5;
    public static final int resY5 = 9;
    public static final int resY6 = 1;
    public static final int resY7 = 37;
    public static final int resZ = 2;
    public static final int resZ0 = 28;
    public static final int resZ3 = 6;
    public static final int resZ6 = 2;
    public static final int resZ7 = 38;
    /**
     * The lowercase suffix-0 names resa0 to resr0 run from 3 to 20, which is 18 letters. Each
     * equals its uppercase counterpart: resa0 = resA0 = 3 and resr0 = resR0 = 20.
     */
    public static final int resa0 = 3;
    /**
     * resa1 = 29 carries on from resZ0 = 28. The lowercase suffix-1 names then rise by one to
     * resi1 = 37, skip 38, and continue with resj1 = 39, resk1 = 40 and resl1 = 41.
     */
    public static final int resa1 = 29;
    public static final int resa4 = 7;
    /**
     * The lowercase suffix-7 names rise by one from resa7 = 3 to resh7 = 10. They then step by two
     * twice, to resi7 = 12 and resj7 = 14, so 11 and 13 are unused in this run.
     */
    public static final int resa7 = 3;
    /**
     * resa8 = 39 follows resZ7 = 38. The lowercase suffix-8 names rise by one to resr8 = 56, skip
     * 57 and 58 at ress8 = 59, and end at resz8 = 66.
     */
    public static final int resa8 = 39;
    public static final int resb0 = 4;
    public static final int resb1 = 30;
    public static final int resb4 = 8;
    public static final int resb7 = 4;
    public static final int resb8 = 40;
    public static final int resc0 = 5;
    public static final int resc1 = 31;
    public static final int resc4 = 9;
    public static final int resc7 = 5;
    public static final int resc8 = 41;
    public static final int resd0 = 6;
    public static final int resd1 = 32;
    /**
     * resd6 = 0 starts a lowercase suffix-6 run through resm6 = 9, which is ten letters with no
     * gaps.
     */
    public static final int resd6 = 0;
    public static final int resd7 = 6;
    public static final int resd8 = 42;
    public static final int rese0 = 7;
    public static final int rese1 = 33;
    /**
     * rese3 to resj3 run from 0 to 5. A second lowercase suffix-3 run restarts at resl3 = 0.
     */
    public static final int rese3 = 0;
    /**
     * rese4 to resl4 run from 0 to 7 in steps of one. resm4 = 11 then jumps by four, and resn4 =
     * 12 follows it.
     */
    public static final int rese4 = 0;
    /**
     * rese5 to resi5 form a five-name run of 0 to 4. A second lowercase suffix-5 run restarts at
     * resk5 = 0.
     */
    public static final int rese5 = 0;
    public static final int rese6 = 1;
    public static final int rese7 = 7;
    public static final int rese8 = 43;
    public static final int resf0 = 8;
    public static final int resf1 = 34;
    public static final int resf3 = 1;
    public static final int resf4 = 1;
    public static final int resf5 = 1;
    public static final int resf6 = 2;
    public static final int resf7 = 8;
    public static final int resf8 = 44;
    public static final int resg0 = 9;
    public static final int resg1 = 35;
    public static final int resg3 = 2;
    public static final int resg4 = 2;
    public static final int resg5 = 2;
    public static final int resg6 = 3;
    public static final int resg7 = 9;
    public static final int resg8 = 45;
    public static final int resh0 = 10;
    public static final int resh1 = 36;
    public static final int resh3 = 3;
    public static final int resh4 = 3;
    public static final int resh5 = 3;
    public static final int resh6 = 4;
    public static final int resh7 = 10;
    public static final int resh8 = 46;
    public static final int resi0 = 11;
    public static final int resi1 = 37;
    public static final int resi3 = 4;
    public static final int resi4 = 4;
    public static final int resi5 = 4;
    public static final int resi6 = 5;
    /**
     * resi7 = 12 steps by two from resh7 = 10. It is one of the two places where the lowercase
     * suffix-7 run leaves a value unused.
     */
    public static final int resi7 = 12;
    public static final int resi8 = 47;
    public static final int resj0 = 12;
    /**
     * resj1 = 39 follows resi1 = 37, so no name in this run holds 38.
     */
    public static final int resj1 = 39;
    public static final int resj3 = 5;
    public static final int resj4 = 5;
    public static final int resj6 = 6;
    public static final int resj7 = 14;
    public static final int resj8 = 48;
    public static final int resk0 = 13;
    public static final int resk1 = 40;
    /**
     * resk2 = 0 and resl2 = 1 form their own pair. A later suffix-2 run restarts at resn2 = 0.
     */
    public static final int resk2 = 0;
    public static final int resk4 = 6;
    /**
     * resk5 = 0 starts a run of 14 lowercase suffix-5 names, k through x, that reaches resx5 = 13
     * with no gaps.
     */
    public static final int resk5 = 0;
    public static final int resk6 = 7;
    public static final int resk8 = 49;
    /**
     * The single lowercase letters resl, resm and resn hold 0, 1 and 2. reso then jumps to 7, and
     * resp to resr carry on as 8 to 10. ress = 13 leaves 11 and 12 unused.
     */
    public static final int resl = 0;
    public static final int resl0 = 14;
    public static final int resl1 = 41;
    public static final int resl2 = 1;
    /**
     * resl3 = 0 starts the longest lowercase suffix-3 run. It covers the 15 letters l through z
     * and ends at resz3 = 14.
     */
    public static final int resl3 = 0;
    public static final int resl4 = 7;
    public static final int resl5 = 1;
    public static final int resl6 = 8;
    /**
     * resl7 = 0 stands alone, because resm7 is not declared. resn7 restarts at 0, and reso7 to
     * resz7 continue as 1 to 12.
     */
    public static final int resl7 = 0;
    public static final int resl8 = 50;
    public static final int resm = 1;
    public static final int resm0 = 15;
    public static final int resm3 = 1;
    /**
     * resm4 = 11 follows resl4 = 7, so 8, 9 and 10 are not used by any lowercase suffix-4 name
     * from e to n.
     */
    public static final int resm4 = 11;
    public static final int resm5 = 2;
    public static final int resm6 = 9;
    public static final int resm8 = 51;
    public static final int resn = 2;
    public static final int resn0 = 16;
    /**
     * resn2 = 0 starts a run of 13 lowercase suffix-2 names, n through z, ending at resz2 = 12.
     */
    public static final int resn2 = 0;
    public static final int resn3 = 2;
    public static final int resn4 = 12;
    public static final int resn5 = 3;
    public static final int resn7 = 0;
    public static final int resn8 = 52;
    /**
     * reso = 7 breaks the single-letter sequence after resn = 2. The values 3 to 6 go unused
     * there.
     */
    public static final int reso = 7;
    public static final int reso0 = 17;
    public static final int reso2 = 1;
    public static final int reso3 = 3;
    public static final int reso5 = 4;
    public static final int reso7 = 1;
    public static final int reso8 = 53;
    public static final int resp = 8;
    public static final int resp0 = 18;
    /**
     * resp1 = 0 and resq1 = 1 form a pair. resp4 = 0 opens a suffix-4 run that goes to rest4 = 4,
     * skips 5 at resu4 = 6, and ends at resy4 = 10.
     */
    public static final int resp1 = 0;
    public static final int resp2 = 2;
    public static final int resp3 = 4;
    public static final int resp4 = 0;
    public static final int resp5 = 5;
    public static final int resp7 = 2;
    public static final int resp8 = 54;
    public static final int resq = 9;
    public static final int resq0 = 19;
    public static final int resq1 = 1;
    public static final int resq2 = 3;
    public static final int resq3 = 5;
    public static final int resq4 = 1;
    public static final int resq5 = 6;
    public static final int resq7 = 3;
    public static final int resq8 = 55;
    public static final int resr = 10;
    public static final int resr0 = 20;
    public static final int resr2 = 4;
    public static final int resr3 = 6;
    public static final int resr4 = 2;
    public static final int resr5 = 7;
    public static final int resr7 = 4;
    public static final int resr8 = 56;
    /**
     * ress = 13 jumps from resr = 10, so 11 and 12 go unused in the lowercase single-letter names.
     */
    public static final int ress = 13;
    /**
     * ress1, rest1 and resu1 form a run of 0 to 2. resw1 to resz1 later form a separate run of 0
     * to 3.
     */
    public static final int ress1 = 0;
    public static final int ress2 = 5;
    public static final int ress3 = 7;
    public static final int ress4 = 3;
    public static final int ress5 = 8;
    public static final int ress7 = 5;
    /**
     * ress8 = 59 follows resr8 = 56, so 57 and 58 are not held by any suffix-8 name.
     */
    public static final int ress8 = 59;
    public static final int rest1 = 1;
    public static final int rest2 = 6;
    public static final int rest3 = 8;
    public static final int rest4 = 4;
    public static final int rest5 = 9;
    public static final int rest7 = 6;
    public static final int rest8 = 60;
    public static final int resu1 = 2;
    public static final int resu2 = 7;
    public static final int resu3 = 9;
    /**
     * resu4 = 6 follows rest4 = 4, so 5 is the one value missing from the run between resp4 = 0
     * and resy4 = 10.
     */
    public static final int resu4 = 6;
    public static final int resu5 = 10;
    public static final int resu7 = 7;
    public static final int resu8 = 61;
    /**
     * resv, resw and resx hold 0, 1 and 2, restarting after ress = 13.
     */
    public static final int resv = 0;
    /**
     * resv0 = 3 sits apart from its neighbours. The other late lowercase suffix-0 names, resy0 and
     * resz0, are 0 and 1.
     */
    public static final int resv0 = 3;
    public static final int resv2 = 8;
    public static final int resv3 = 10;
    public static final int resv4 = 7;
    public static final int resv5 = 11;
    public static final int resv7 = 8;
    public static final int resv8 = 62;
    public static final int resw = 1;
    /**
     * resw1 = 0 through resz1 = 3 form a four-name run.
     */
    public static final int resw1 = 0;
    public static final int resw2 = 9;
    public static final int resw3 = 11;
    public static final int resw4 = 8;
    public static final int resw5 = 12;
    /**
     * resw6 = 0 through resz6 = 3 form a four-name run, mirroring resw1 to resz1.
     */
    public static final int resw6 = 0;
    public static final int resw7 = 9;
    public static final int resw8 = 63;
    public static final int resx = 2;
    public static final int resx1 = 1;
    public static final int resx2 = 10;
    public static final int resx3 = 12;
    public static final int resx4 = 9;
    public static final int resx5 = 13;
    public static final int resx6 = 1;
    public static final int resx7 = 10;
    public static final int resx8 = 64;
    /**
     * resy0 = 0 and resz0 = 1 restart the lowercase suffix-0 values, separate from the resa0 to
     * resr0 run.
     */
    public static final int resy0 = 0;
    public static final int resy1 = 2;
    public static final int resy2 = 11;
    public static final int resy3 = 13;
    public static final int resy4 = 10;
    public static final int resy6 = 2;
    public static final int resy7 = 11;
    public static final int resy8 = 65;
    public static final int resz0 = 1;
    public static final int resz1 = 3;
    public static final int resz2 = 12;
    public static final int resz3 = 14;
    public static final int resz6 = 3;
    public static final int resz7 = 12;
    public static final int resz8 = 66;
    /**
     * Every array below is created fresh when the class initializes. final binds each field to
     * that one array object, but element writes are still possible, and every reader of the field
     * sees them. arra holds 29 values in strictly rising order, from 2130968653 to 2130969880.
     */
    public static final int[] arra = new int[]{2130968653, 2130968660, 2130968661, 2130968885, 2130968886, 2130968887, 2130968888, 2130968889,
            2130968890, 2130968936, 2130968988, 2130968989, 2130969022, 2130969148, 2130969155, 2130969163,
            2130969164, 2130969168, 2130969188, 2130969212, 2130969340, 2130969487, 2130969550, 2130969573,
            2130969574, 2130969720, 2130969724, 2130969866, 2130969880};
    /**
     * arrb holds one value, 16842931. The same value is the first element of arrY2, arre2 and
     * arrz5.
     */
    public static final int[] arrb = new int[]{16842931};
    /**
     * arrc holds the single value 16843071, which is also the first element of arru0.
     */
    public static final int[] arrc = new int[]{16843071};
    /**
     * arrd has length 0, so reading any index of it throws ArrayIndexOutOfBoundsException. arry is
     * a separate empty array, so arrd == arry is false even though their contents match.
     */
    public static final int[] arrd = new int[0];
    /**
     * Five of arre's six values also occur in arra, in the same order. The extra value,
     * 2130968815, sits between arra's second value (2130968660) and a later one (2130969148).
     */
    public static final int[] arre = new int[]{2130968653, 2130968660, 2130968815, 2130969148, 2130969724, 2130969880};
    public static final int[] arrf = new int[]{2130969052, 2130969194};
    /**
     * arrg has eight values. Its first, 16842994, is far smaller than the seven that follow, and
     * all eight rise in order.
     */
    public static final int[] arrg = new int[]{16842994, 2130968719, 2130968722, 2130969329, 2130969330, 2130969481, 2130969652, 2130969668};
    /**
     * arrh has exactly the same six values as arrp6, but the two are distinct objects.
     * Arrays.equals on them returns true, while == returns false.
     */
    public static final int[] arrh = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * arri and arrj share 16843161, which is the last value of arri and the first of arrj. arrq6
     * holds that value alone.
     */
    public static final int[] arri = new int[]{16842960, 16843161};
    public static final int[] arrj = new int[]{16843161, 16843849, 16843850, 16843851};
    /**
     * arrk has 15 values. Three small ones lead, and twelve large ones follow in rising order.
     */
    public static final int[] arrk = new int[]{16842964, 16843919, 16844096, 2130968925, 2130968926, 2130968928, 2130968929, 2130969022,
            2130969053, 2130969319, 2130969320, 2130969434, 2130969483, 2130969710, 2130969866};
    /**
     * arrt holds two adjacent pairs, 2130969701 and 702, then 706 and 707. The values 704 and 705
     * in the gap make up arrz4.
     */
    public static final int[] arrt = new int[]{2130969701, 2130969702, 2130969706, 2130969707};
    /**
     * arru holds the three consecutive values 2130969314, 2130969315 and 2130969316.
     */
    public static final int[] arru = new int[]{2130969314, 2130969315, 2130969316};
    /**
     * arry is empty, so it has length 0 and no valid index.
     */
    public static final int[] arry = new int[0];
    /**
     * arrz and arrA each have four values, with one small value first and three larger ones after
     * it.
     */
    public static final int[] arrz = new int[]{16843033, 2130969691, 2130969864, 2130969865};
    public static final int[] arrA = new int[]{16843074, 2130969859, 2130969860, 2130969861};
    /**
     * arrB's seven values are 16842804, then four consecutive values from 16843117 to 16843120,
     * then the consecutive pair 16843666 and 16843667.
     */
    public static final int[] arrB = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    /**
     * arrC has 22 values. It starts with 16842804, the same first value as arrB, arrx0, arrA8,
     * arrF8 and arrM4.
     */
    public static final int[] arrC = new int[]{16842804, 2130968646, 2130968647, 2130968648, 2130968649, 2130968650, 2130969001, 2130969002,
            2130969003, 2130969004, 2130969006, 2130969007, 2130969008, 2130969009, 2130969026, 2130969086,
            2130969122, 2130969132, 2130969240, 2130969322, 2130969777, 2130969833};
    /**
     * arrD has 127 values in rising order, made up of 2 small values followed by 125 large ones.
     * Its run from 2130968579 onward skips 2130968592, and near the end it skips 2130969958
     * between 957 and 959.
     */
    public static final int[] arrD = new int[]{16842839, 16842926, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584,
            2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968591, 2130968593,
            2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601,
            2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609,
            2130968610, 2130968611, 2130968616, 2130968621, 2130968622, 2130968623, 2130968624, 2130968645,
            2130968691, 2130968711, 2130968712, 2130968713, 2130968714, 2130968715, 2130968724, 2130968725,
            2130968752, 2130968763, 2130968828, 2130968829, 2130968830, 2130968832, 2130968833, 2130968834,
            2130968835, 2130968853, 2130968855, 2130968866, 2130968900, 2130968979, 2130968984, 2130968985,
            2130968991, 2130968996, 2130969013, 2130969014, 2130969018, 2130969019, 2130969021, 2130969163,
            2130969182, 2130969325, 2130969326, 2130969327, 2130969328, 2130969331, 2130969332, 2130969333,
            2130969334, 2130969335, 2130969336, 2130969337, 2130969338, 2130969339, 2130969517, 2130969518,
            2130969519, 2130969549, 2130969551, 2130969581, 2130969583, 2130969584, 2130969585, 2130969616,
            2130969621, 2130969623, 2130969624, 2130969679, 2130969680, 2130969740, 2130969800, 2130969802,
            2130969803, 2130969804, 2130969806, 2130969807, 2130969808, 2130969809, 2130969820, 2130969821,
            2130969883, 2130969884, 2130969886, 2130969887, 2130969934, 2130969955, 2130969956, 2130969957,
            2130969959, 2130969960, 2130969961, 2130969962, 2130969963, 2130969964, 2130969965};
    /**
     * arrE has 12 values. It opens with 2130968654, and the next five values lie between
     * 2130968664 and 2130968669.
     */
    public static final int[] arrE = new int[]{2130968654, 2130968664, 2130968665, 2130968667, 2130968668, 2130968669, 2130969165, 2130969166,
            2130969395, 2130969495, 2130969932, 2130969933};
    /**
     * arrR has nine values: one small value, then eight large values in rising order.
     */
    public static final int[] arrR = new int[]{16843065, 2130969153, 2130969189, 2130969411, 2130969644, 2130969646, 2130969899, 2130969902,
            2130969907};
    /**
     * arrS has 16 values. They include a run of seven consecutive values, 2130969070 to
     * 2130969076.
     */
    public static final int[] arrS = new int[]{2130968662, 2130969022, 2130969070, 2130969071, 2130969072, 2130969073, 2130969074, 2130969075,
            2130969076, 2130969156, 2130969405, 2130969486, 2130969510, 2130969512, 2130969513, 2130969595};
    /**
     * arrT pairs one small value, 16843072, with one large value, 2130969206.
     */
    public static final int[] arrT = new int[]{16843072, 2130969206};
    /**
     * arrW has 22 values. Its seven values from 2130969345 to 2130969516 match arrQ2 element for
     * element, and it ends with 2130969628 and 2130969636, the pair held by arrE4.
     */
    public static final int[] arrW = new int[]{16843039, 16843040, 16843840, 2130968662, 2130968678, 2130968679, 2130968680, 2130968681,
            2130968682, 2130968684, 2130968685, 2130968686, 2130969139, 2130969345, 2130969346, 2130969347,
            2130969510, 2130969512, 2130969513, 2130969516, 2130969628, 2130969636};
    /**
     * arrs0 holds the single value 2130968628.
     */
    public static final int[] arrs0 = new int[]{2130968628};
    public static final int[] arrt0 = new int[]{2130969580, 2130969642};
    /**
     * arru0 has 13 values. Its last five, from 2130968891 to 2130968897, skip 893 and 896, which
     * arrZ5 includes.
     */
    public static final int[] arru0 = new int[]{16843071, 16843072, 2130968728, 2130968729, 2130968730, 2130968732, 2130968733, 2130968734,
            2130968891, 2130968892, 2130968894, 2130968895, 2130968897};
    /**
     * arrw0 has four values: 16843016, then three consecutive values from 2130968749 to
     * 2130968751.
     */
    public static final int[] arrw0 = new int[]{16843016, 2130968749, 2130968750, 2130968751};
    /**
     * arrx0 has 42 values in rising order, 7 small ones followed by 35 large ones, and it ends at
     * 2130969838.
     */
    public static final int[] arrx0 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968755, 2130968756,
            2130968760, 2130968761, 2130968764, 2130968765, 2130968766, 2130968768, 2130968769, 2130968770,
            2130968771, 2130968772, 2130968773, 2130968774, 2130968779, 2130968780, 2130968781, 2130968783,
            2130968808, 2130968809, 2130968810, 2130968811, 2130968812, 2130968813, 2130968814, 2130969038,
            2130969154, 2130969169, 2130969174, 2130969599, 2130969628, 2130969636, 2130969648, 2130969823,
            2130969838};
    /**
     * arrm1 has seven values. Its 2130969625 and 2130969671 also appear in arrF3.
     */
    public static final int[] arrm1 = new int[]{2130968754, 2130968775, 2130968776, 2130968777, 2130969625, 2130969669, 2130969671};
    public static final int[] arrn1 = new int[]{2130969190, 2130969192, 2130969193};
    public static final int[] arro1 = new int[]{2130968804, 2130968807};
    /**
     * arrr1's middle value, 2130969378, is the single value held by arrF5.
     */
    public static final int[] arrr1 = new int[]{2130968805, 2130969378, 2130969626};
    /**
     * arrv1 has 24 values. It includes the eight consecutive values 2130969055 to 2130969062.
     */
    public static final int[] arrv1 = new int[]{2130968819, 2130968820, 2130968821, 2130968898, 2130969055, 2130969056, 2130969057, 2130969058,
            2130969059, 2130969060, 2130969061, 2130969062, 2130969069, 2130969134, 2130969398, 2130969606,
            2130969608, 2130969711, 2130969866, 2130969868, 2130969869, 2130969876, 2130969879, 2130969882};
    public static final int[] arrU1 = new int[]{2130969251, 2130969252};
    /**
     * arrX1 has five values: three small ones, then 2130968629 and 2130969236.
     */
    public static final int[] arrX1 = new int[]{16843173, 16843551, 16844359, 2130968629, 2130969236};
    /**
     * arrY1's first two values, 16843015 and 2130968716, are also the first two of arro4.
     */
    public static final int[] arrY1 = new int[]{16843015, 2130968716, 2130968726, 2130968727};
    /**
     * arrZ1 has 124 values in rising order. The five values of arrE5 all occur in it, in the same
     * order.
     */
    public static final int[] arrZ1 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
            16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968633, 2130968634,
            2130968673, 2130968674, 2130968675, 2130968747, 2130968880, 2130968881, 2130969000, 2130969102,
            2130969103, 2130969104, 2130969105, 2130969106, 2130969107, 2130969108, 2130969109, 2130969110,
            2130969111, 2130969112, 2130969113, 2130969114, 2130969116, 2130969117, 2130969118, 2130969119,
            2130969120, 2130969144, 2130969253, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258,
            2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266,
            2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274,
            2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282,
            2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290,
            2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298,
            2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307,
            2130969308, 2130969311, 2130969318, 2130969475, 2130969476, 2130969526, 2130969534, 2130969543,
            2130969575, 2130969576, 2130969577, 2130969910, 2130969912, 2130969914, 2130969939};
    /**
     * arra2 has 116 values. Like arrZ1, it starts with 16842948, and it shares long runs with
     * arrZ1, such as 2130969253 to 2130969298.
     */
    public static final int[] arra2 = new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
            16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
            16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968673, 2130968674, 2130968675,
            2130968747, 2130968796, 2130968797, 2130968798, 2130968799, 2130968800, 2130968877, 2130968880,
            2130968881, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969107, 2130969108,
            2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969116, 2130969117,
            2130969118, 2130969119, 2130969120, 2130969144, 2130969244, 2130969253, 2130969254, 2130969255,
            2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263,
            2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271,
            2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279,
            2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287,
            2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295,
            2130969296, 2130969297, 2130969298, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304,
            2130969305, 2130969306, 2130969307, 2130969308, 2130969311, 2130969313, 2130969318};
    /**
     * arrb2 pairs 2130968883 with 2130969539.
     */
    public static final int[] arrb2 = new int[]{2130968883, 2130969539};
    /**
     * arrc2 has 122 values, most of them in arrZ1's order, but the two differ. arrc2 holds
     * 16843189 and 16843190, which arrZ1 lacks, and it leaves out 2130969271, which arrZ1 has.
     */
    public static final int[] arrc2 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
            16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
            2130968633, 2130968634, 2130968673, 2130968674, 2130968675, 2130968747, 2130968876, 2130968880,
            2130968881, 2130968977, 2130969000, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106,
            2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114,
            2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969144, 2130969253, 2130969254,
            2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262,
            2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270,
            2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279,
            2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287,
            2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969295, 2130969296,
            2130969297, 2130969298, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305,
            2130969306, 2130969307, 2130969308, 2130969311, 2130969318, 2130969475, 2130969476, 2130969526,
            2130969534, 2130969543, 2130969577, 2130969912, 2130969914};
    /**
     * arrd2 pairs 2130969235 with 2130969709.
     */
    public static final int[] arrd2 = new int[]{2130969235, 2130969709};
    /**
     * arre2 has seven values. It starts with the same 16842931 that arrb holds alone.
     */
    public static final int[] arre2 = new int[]{16842931, 2130969248, 2130969249, 2130969250, 2130969299, 2130969309, 2130969310};
    /**
     * arrf2 has 11 values. It includes the consecutive values 2130968930 to 2130968935.
     */
    public static final int[] arrf2 = new int[]{2130968643, 2130968930, 2130968931, 2130968932, 2130968933, 2130968934, 2130968935, 2130968937,
            2130968938, 2130968939, 2130969407};
    /**
     * arrg2 has eight large values in rising order.
     */
    public static final int[] arrg2 = new int[]{2130968641, 2130968642, 2130968670, 2130968827, 2130969005, 2130969138, 2130969678, 2130969844};
    /**
     * arrh2 holds only 2130969022. That value recurs in arra, arrk, arrS, arri2, arrm2, arrk3,
     * arrj5, arrz5 and arrc6.
     */
    public static final int[] arrh2 = new int[]{2130969022};
    public static final int[] arri2 = new int[]{2130968818, 2130969022, 2130969063, 2130969154, 2130969648, 2130969662};
    public static final int[] arrj2 = new int[]{2130968676, 2130968677};
    /**
     * arrm2 has 17 values. It includes the pair 2130969628 and 2130969636 that arrE4 holds.
     */
    public static final int[] arrm2 = new int[]{16842766, 2130968662, 2130968663, 2130968690, 2130969022, 2130969038, 2130969077, 2130969078,
            2130969154, 2130969167, 2130969397, 2130969571, 2130969599, 2130969628, 2130969636, 2130969648,
            2130969925};
    /**
     * arrC2 holds only 2130968676, the first value of arrj2.
     */
    public static final int[] arrC2 = new int[]{2130968676};
    public static final int[] arrE2 = new int[]{16842927, 16842948, 2130968966, 2130969223, 2130969245, 2130969323, 2130969953};
    /**
     * arrF2 holds seven consecutive values, 2130969124 to 2130969130.
     */
    public static final int[] arrF2 = new int[]{2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130};
    /**
     * arrG2 has ten values: five small ones, then five large ones.
     */
    public static final int[] arrG2 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969121, 2130969131, 2130969132, 2130969133,
            2130969919};
    public static final int[] arrH2 = new int[]{16843017, 16843264, 2130969135};
    /**
     * arrM2 equals arrL2 with its middle value, 16842960, removed. Both keep 16842755 first and
     * 16842961 last.
     */
    public static final int[] arrL2 = new int[]{16842755, 16842960, 16842961};
    public static final int[] arrM2 = new int[]{16842755, 16842961};
    /**
     * arrN2 has 12 values, all of them small, running from 16843165 to 16844051 in rising order.
     */
    public static final int[] arrN2 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
            16844049, 16844050, 16844051};
    public static final int[] arrO2 = new int[]{16843173, 16844052};
    /**
     * arrP2 has 14 values. It includes the consecutive values 2130969183 to 2130969186 and
     * 2130969601 to 2130969603.
     */
    public static final int[] arrP2 = new int[]{2130968631, 2130968687, 2130968709, 2130968899, 2130968921, 2130969183, 2130969184, 2130969185,
            2130969186, 2130969508, 2130969601, 2130969602, 2130969603, 2130969945};
    /**
     * arrQ2's seven values occur in arrW in the same order.
     */
    public static final int[] arrQ2 = new int[]{2130969345, 2130969346, 2130969347, 2130969510, 2130969512, 2130969513, 2130969516};
    /**
     * arrR2 has 19 values: ten consecutive values from 16843551 to 16843560, then nine more in
     * rising order.
     */
    public static final int[] arrR2 = new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130968924, 2130969137, 2130969475, 2130969477, 2130969910, 2130969912,
            2130969914};
    /**
     * arrS2 and arrU2 each have 21 values, and their first 16 match. arrS2 then ends with
     * 2130969947 to 2130969951, while arrU2 ends with 2130969946 to 2130969950.
     */
    public static final int[] arrS2 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130968924, 2130969137, 2130969475, 2130969477, 2130969912, 2130969914, 2130969947,
            2130969948, 2130969949, 2130969950, 2130969951};
    /**
     * arrT2 has 12 values. It includes the four consecutive values 2130969528 to 2130969531.
     */
    public static final int[] arrT2 = new int[]{2130968924, 2130969000, 2130969137, 2130969233, 2130969477, 2130969526, 2130969528, 2130969529,
            2130969530, 2130969531, 2130969672, 2130969912};
    public static final int[] arrU2 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130968924, 2130969137, 2130969475, 2130969477, 2130969912, 2130969914, 2130969946,
            2130969947, 2130969948, 2130969949, 2130969950};
    /**
     * arrV2 has 13 values, all large. They include three consecutive triples: 2130969477 to 479,
     * 2130969916 to 918, and 2130969936 to 938.
     */
    public static final int[] arrV2 = new int[]{2130969137, 2130969477, 2130969478, 2130969479, 2130969498, 2130969500, 2130969501, 2130969916,
            2130969917, 2130969918, 2130969936, 2130969937, 2130969938};
    /**
     * arrW2 starts with 16842948, like arrZ1, and repeats its run from 2130969253 to 2130969286
     * before diverging.
     */
    public static final int[] arrW2 = new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
            2130968673, 2130968674, 2130968675, 2130968747, 2130968880, 2130968881, 2130969144, 2130969253,
            2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261,
            2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269,
            2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277,
            2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285,
            2130969286, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294,
            2130969295, 2130969296, 2130969297, 2130969298, 2130969300, 2130969301, 2130969302, 2130969303,
            2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969311, 2130969318, 2130969396,
            2130969400, 2130969410, 2130969414};
    /**
     * arrX2 has nine values. Five are small, including the consecutive 16843046 to 16843048.
     */
    public static final int[] arrX2 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130968989, 2130968994, 2130969403, 2130969647};
    public static final int[] arrY2 = new int[]{16842931, 16842996, 16842997, 16843137};
    public static final int[] arrZ2 = new int[]{2130969187, 2130969191};
    public static final int[] arra3 = new int[]{16843436, 16843437};
    /**
     * arrb3 holds four consecutive values, 2130968655 to 2130968658.
     */
    public static final int[] arrb3 = new int[]{2130968655, 2130968656, 2130968657, 2130968658};
    /**
     * arrc3 holds six consecutive values, 2130969348 to 2130969353.
     */
    public static final int[] arrc3 = new int[]{2130969348, 2130969349, 2130969350, 2130969351, 2130969352, 2130969353};
    public static final int[] arrd3 = new int[]{16843296, 16843916, 2130969664, 2130969665, 2130969666, 2130969667};
    /**
     * arrk3 has 22 values. Its 16843191 to 16843194 also open arrS3.
     */
    public static final int[] arrk3 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968662, 2130968663, 2130968908,
            2130969022, 2130969168, 2130969170, 2130969171, 2130969172, 2130969175, 2130969176, 2130969599,
            2130969628, 2130969636, 2130969712, 2130969713, 2130969881};
    /**
     * arrF3's three values all appear in arrm1, in the same order, with other values between them.
     */
    public static final int[] arrF3 = new int[]{2130968753, 2130969625, 2130969671};
    public static final int[] arrJ3 = new int[]{16843277, 2130968962, 2130968963, 2130968964, 2130968965, 2130969493, 2130969582, 2130969966,
            2130969967, 2130969968};
    /**
     * arrS3 has ten values. Its first four, 16843191 to 16843194, are the same as arrk3's second
     * through fifth.
     */
    public static final int[] arrS3 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969204, 2130969216, 2130969217, 2130969224,
            2130969225, 2130969229};
    /**
     * arrd4 has 13 values. Both 2130968755 and 2130968760 also occur in arrx0.
     */
    public static final int[] arrd4 = new int[]{16843237, 2130968731, 2130968755, 2130968757, 2130968758, 2130968759, 2130968760, 2130969599,
            2130969628, 2130969636, 2130969703, 2130969712, 2130969713};
    /**
     * arro4 has 11 values. The two values of arrB4 occur in it, and its last value is the single
     * value held by arrt6.
     */
    public static final int[] arro4 = new int[]{16843015, 2130968716, 2130968718, 2130968720, 2130968721, 2130968726, 2130968746, 2130968762,
            2130969042, 2130969048, 2130969927};
    /**
     * arrz4's two values, 2130969704 and 2130969705, fall in the gap inside arrt.
     */
    public static final int[] arrz4 = new int[]{2130969704, 2130969705};
    public static final int[] arrA4 = new int[]{2130968990, 2130968992, 2130968993, 2130968995, 2130969241};
    public static final int[] arrB4 = new int[]{2130968726, 2130969927};
    /**
     * arrE4 holds the pair 2130969628 and 2130969636. The same pair appears in arrW, arrx0, arrm2,
     * arrk3, arrd4, arrz5, arrZ5, arrc6 and arrm7.
     */
    public static final int[] arrE4 = new int[]{2130969628, 2130969636};
    /**
     * arrH4 holds two consecutive triples: 2130969847 to 849 and 2130969903 to 905.
     */
    public static final int[] arrH4 = new int[]{2130969847, 2130969848, 2130969849, 2130969903, 2130969904, 2130969905};
    /**
     * arrI4 and arrM4 share their last two values, 16844159 and 2130969322, and differ only in
     * their first.
     */
    public static final int[] arrI4 = new int[]{16843958, 16844159, 2130969322};
    public static final int[] arrM4 = new int[]{16842804, 16844159, 2130969322};
    public static final int[] arrQ4 = new int[]{2130968806, 2130969234};
    public static final int[] arrT4 = new int[]{2130969341, 2130969343, 2130969486, 2130969721, 2130969867};
    /**
     * arrU4 has six values. Its first five, except 16843232, also occur in arrV4, which holds
     * 16843233 instead.
     */
    public static final int[] arrU4 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    /**
     * arrV4 has 23 values: 13 small ones, then 10 large ones in rising order.
     */
    public static final int[] arrV4 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
            16843235, 16843236, 16843237, 16843375, 2130968592, 2130968612, 2130968614, 2130968630, 2130968884,
            2130969175, 2130969176, 2130969497, 2130969645, 2130969889};
    /**
     * arrW4 has nine values. They include six consecutive small values, 16843052 to 16843057.
     */
    public static final int[] arrW4 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969570, 2130969714};
    /**
     * arrX4 holds six consecutive values, 2130969428 to 2130969433.
     */
    public static final int[] arrX4 = new int[]{2130969428, 2130969429, 2130969430, 2130969431, 2130969432, 2130969433};
    /**
     * arrY4 has ten values in rising order. It ends with 2130969912, a value that also occurs in
     * arrR2, arrS2 and arrU2.
     */
    public static final int[] arrY4 = new int[]{2130968633, 2130968634, 2130969000, 2130969474, 2130969476, 2130969526, 2130969575, 2130969576,
            2130969577, 2130969912};
    public static final int[] arrZ4 = new int[]{2130969499, 2130969502};
    /**
     * arra5 has six large values in rising order.
     */
    public static final int[] arra5 = new int[]{2130968638, 2130968923, 2130969244, 2130969435, 2130969475, 2130969649};
    public static final int[] arrb5 = new int[]{2130968967, 2130969246};
    /**
     * arrc5 holds three consecutive values, 2130969774 to 2130969776.
     */
    public static final int[] arrc5 = new int[]{2130969774, 2130969775, 2130969776};
    public static final int[] arrd5 = new int[]{16843093, 16843097, 16843173, 2130969344, 2130969628};
    /**
     * arrj5 has 14 values. It starts with 2130968662, which also begins arrS and arrK8 after their
     * first entries.
     */
    public static final int[] arrj5 = new int[]{2130968662, 2130969022, 2130969202, 2130969203, 2130969208, 2130969209, 2130969213, 2130969214,
            2130969215, 2130969227, 2130969228, 2130969229, 2130969239, 2130969404};
    public static final int[] arry5 = new int[]{2130969147, 2130969211, 2130969406, 2130969510, 2130969516};
    /**
     * arrz5 has 35 values. It opens with 16842931, the single value of arrb, and includes
     * 2130969215 to 2130969222 with only 2130969216 and 2130969217 broken out as well.
     */
    public static final int[] arrz5 = new int[]{16842931, 16842964, 16842973, 16843039, 2130968693, 2130968992, 2130968993, 2130969011,
            2130969022, 2130969147, 2130969203, 2130969205, 2130969207, 2130969208, 2130969209, 2130969210,
            2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222,
            2130969226, 2130969229, 2130969230, 2130969404, 2130969628, 2130969636, 2130969715, 2130969716,
            2130969717, 2130969718, 2130969893};
    public static final int[] arrA5 = new int[]{2130968803, 2130969772};
    /**
     * arrB5 has 19 values. It includes the consecutive runs 2130969686 to 2130969690 and
     * 2130969894 to 2130969896.
     */
    public static final int[] arrB5 = new int[]{2130968644, 2130968997, 2130968998, 2130968999, 2130969321, 2130969392, 2130969399, 2130969480,
            2130969491, 2130969504, 2130969600, 2130969686, 2130969687, 2130969688, 2130969689, 2130969690,
            2130969894, 2130969895, 2130969896};
    public static final int[] arrC5 = new int[]{16843126, 16843465, 2130969507};
    public static final int[] arrD5 = new int[]{2130969700};
    /**
     * arrE5's five values also occur in arrZ1, in the same order.
     */
    public static final int[] arrE5 = new int[]{16842972, 16843551, 2130969287, 2130969475, 2130969939};
    public static final int[] arrF5 = new int[]{2130969378};
    public static final int[] arrH5 = new int[]{2130969412, 2130969931};
    public static final int[] arrI5 = new int[]{2130969509, 2130969515};
    /**
     * arrJ5 has 12 values. It includes the consecutive values 2130969079 to 2130969083.
     */
    public static final int[] arrJ5 = new int[]{16842948, 16842987, 16842993, 2130969079, 2130969080, 2130969081, 2130969082, 2130969083,
            2130969247, 2130969598, 2130969677, 2130969692};
    public static final int[] arrK5 = new int[]{2130969196};
    public static final int[] arrL5 = new int[]{2130968683};
    /**
     * arrN5 has 17 values: four small ones, then 13 large ones in rising order.
     */
    public static final int[] arrN5 = new int[]{16842970, 16843039, 16843296, 16843364, 2130968808, 2130968875, 2130968969, 2130969140,
            2130969177, 2130969243, 2130969578, 2130969579, 2130969614, 2130969615, 2130969719, 2130969728,
            2130969940};
    /**
     * arrO5 holds 2130968903 to 2130968913 except 2130968908, giving ten values.
     */
    public static final int[] arrO5 = new int[]{2130968903, 2130968904, 2130968905, 2130968906, 2130968907, 2130968909, 2130968910, 2130968911,
            2130968912, 2130968913};
    /**
     * arrZ5 has 11 values. It includes the full consecutive run 2130968891 to 2130968897, which
     * arru0 holds only in part.
     */
    public static final int[] arrZ5 = new int[]{2130968891, 2130968892, 2130968893, 2130968894, 2130968895, 2130968896, 2130968897, 2130969628,
            2130969636, 2130969712, 2130969713};
    /**
     * arra6 has 22 values: five small ones first, then 17 large ones in rising order.
     */
    public static final int[] arra6 = new int[]{16842766, 16842788, 16843078, 16843486, 16843487, 2130969145, 2130969146, 2130969237, 2130969238,
            2130969845, 2130969846, 2130969850, 2130969851, 2130969852, 2130969856, 2130969857, 2130969858,
            2130969862, 2130969899, 2130969900, 2130969901, 2130969906};
    /**
     * arrb6 holds three consecutive values, 2130969674 to 2130969676.
     */
    public static final int[] arrb6 = new int[]{2130969674, 2130969675, 2130969676};
    public static final int[] arrc6 = new int[]{16843039, 2130968613, 2130968635, 2130968659, 2130968662, 2130968663, 2130969022, 2130969393,
            2130969628, 2130969636};
    public static final int[] arrn6 = new int[]{16842930, 16843126, 16843131, 16843362, 2130969550};
    public static final int[] arro6 = new int[]{16842960, 2130968882};
    /**
     * arrp6 matches arrh value for value but is its own array object.
     */
    public static final int[] arrp6 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * arrq6 holds the single value that arri and arrj share.
     */
    public static final int[] arrq6 = new int[]{16843161};
    public static final int[] arrr6 = new int[]{2130968970};
    public static final int[] arrs6 = new int[]{16843044, 16843045, 16843074, 2130969651, 2130969685, 2130969736, 2130969737, 2130969741,
            2130969853, 2130969854, 2130969855, 2130969898, 2130969908, 2130969909};
    /**
     * arrt6 holds only 2130969927, which is the last value of arro4 and of arrB4.
     */
    public static final int[] arrt6 = new int[]{2130969927};
    public static final int[] arru6 = new int[]{16842754, 16842994, 16843087};
    /**
     * arrv6 has 26 values: 2130969744 to 2130969765 without gaps, then 767, 769, 770 and 771. So
     * 766 and 768 are skipped.
     */
    public static final int[] arrv6 = new int[]{2130969744, 2130969745, 2130969746, 2130969747, 2130969748, 2130969749, 2130969750, 2130969751,
            2130969752, 2130969753, 2130969754, 2130969755, 2130969756, 2130969757, 2130969758, 2130969759,
            2130969760, 2130969761, 2130969762, 2130969763, 2130969764, 2130969765, 2130969767, 2130969769,
            2130969770, 2130969771};
    /**
     * arrW6 has 16 values: 12 small ones, then four large ones. Its large values also close arrC.
     */
    public static final int[] arrW6 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130969122, 2130969132, 2130969777, 2130969833};
    public static final int[] arrk7 = new int[]{2130969828};
    /**
     * arrm7 has 66 values. The pair 2130969628 and 2130969636 appears among them.
     */
    public static final int[] arrm7 = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968698, 2130968699,
            2130968700, 2130968701, 2130968702, 2130968703, 2130968704, 2130968705, 2130968706, 2130968707,
            2130968708, 2130968914, 2130968915, 2130968916, 2130968917, 2130968918, 2130968919, 2130969030,
            2130969031, 2130969032, 2130969033, 2130969034, 2130969035, 2130969043, 2130969044, 2130969045,
            2130969046, 2130969047, 2130969049, 2130969050, 2130969054, 2130969149, 2130969150, 2130969151,
            2130969152, 2130969159, 2130969160, 2130969161, 2130969162, 2130969521, 2130969522, 2130969523,
            2130969524, 2130969525, 2130969536, 2130969537, 2130969538, 2130969567, 2130969568, 2130969569,
            2130969628, 2130969636, 2130969695, 2130969696, 2130969697, 2130969698, 2130969699, 2130969725,
            2130969726, 2130969727};
    /**
     * arrA8 starts with 16842804, followed by the consecutive pair 2130969036 and 2130969037.
     */
    public static final int[] arrA8 = new int[]{16842804, 2130969036, 2130969037};
    /**
     * arrE8 has 30 values. It includes 2130968885 to 2130968890, the same consecutive run found in
     * arra.
     */
    public static final int[] arrE8 = new int[]{16842927, 16843072, 2130968717, 2130968816, 2130968817, 2130968885, 2130968886, 2130968887,
            2130968888, 2130968889, 2130968890, 2130969340, 2130969342, 2130969394, 2130969404, 2130969484,
            2130969485, 2130969550, 2130969720, 2130969722, 2130969723, 2130969866, 2130969870, 2130969871,
            2130969872, 2130969873, 2130969874, 2130969875, 2130969877, 2130969878};
    /**
     * arrF8 has eight values. Seven are small, and 2130968662 comes last.
     */
    public static final int[] arrF8 = new int[]{16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968662};
    /**
     * arrG8 has 12 values: nine consecutive values from 16843552 to 16843560, then 16843770,
     * 16843840 and 2130969910.
     */
    public static final int[] arrG8 = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
            16843770, 16843840, 2130969910};
    /**
     * arrH8 has 11 values, with one small value first and ten large ones in rising order.
     */
    public static final int[] arrH8 = new int[]{16842960, 2130968651, 2130968878, 2130968879, 2130969016, 2130969246, 2130969472, 2130969526,
            2130969693, 2130969911, 2130969913};
    /**
     * arrI8's first value, 2130968882, is the second value of arro6. Its other four values,
     * 2130969591 to 2130969594, are consecutive.
     */
    public static final int[] arrI8 = new int[]{2130968882, 2130969591, 2130969592, 2130969593, 2130969594};
    public static final int[] arrJ8 = new int[]{16842752, 16842970, 2130969511, 2130969514, 2130969843};
    /**
     * arrK8 has three values: one small value, then the consecutive pair 2130968662 and
     * 2130968663.
     */
    public static final int[] arrK8 = new int[]{16842964, 2130968662, 2130968663};
    /**
     * arrL8 holds only 16842948. That is the first value of arrZ1, arra2, arrc2 and arrW2.
     */
    public static final int[] arrL8 = new int[]{16842948};
    /**
     * arrM8 holds three small values. The last two, 16842994 and 16842995, are consecutive.
     */
    public static final int[] arrM8 = new int[]{16842960, 16842994, 16842995};
}
