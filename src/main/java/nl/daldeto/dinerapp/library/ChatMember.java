/*
 * Holds a chat member's name and colour string; the no-argument constructor leaves both null.
 */
package nl.daldeto.dinerapp.library;

public class ChatMember
{
    private String name ;
    private String color;

    public ChatMember(String n,String c )
    {
        name = n;
        color = c;
    }

    public ChatMember(){
        super();
    }


    public String getName() { return name;}
    public String getColor() { return color; }


}
