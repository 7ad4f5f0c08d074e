/*
 * Groups a list of Question records under one date string.
 */
package com.dorraria.te.http.bean;

import java.util.ArrayList;

public class QuestionBean {
	 
    public String date;
    
    public ArrayList<Question> list;
    

}
