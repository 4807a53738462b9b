/*
 * Empty subclass; all behaviour comes from MainActivity.
 */
package com.ea.thesims3;

import com.cp.app.MainActivity;

public class Main extends MainActivity
{

}
