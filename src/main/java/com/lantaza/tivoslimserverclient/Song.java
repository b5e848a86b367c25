/*
 * Holds one song's id and title, dropping a three-character prefix from the id and a six-character
 * prefix from the title.
 */
package com.lantaza.tivoslimserverclient;

/*
 * Represents a single song in the slimserver database
 */
public class Song 
{
	String id;
	String title;
	String url;	
	
	public Song(String id, String title)
	{
		this.id = id.substring(3);
		this.title = title.substring(6);
		
		System.err.println(this.id+": "+this.title+url);
		
	}
	
	public String toString()
	{
		return title;
	}
	
	public String getItemId()
	{
		return id; 
	}
	
	public String getUrl()
	{
		return url;
	}
}
