package com.jaltebex.save;

public class TokenPool{
	Token entries[]=new Token[10];
	public TokenPool(){
		for(int i=0;i<entries.length;i++){
			entries[i]=new Token();
		}
	}
	public void releaseAll(){
		for(int i=0;i<entries.length;i++){
			entries[i].used=false;
		}
	}
	/**
	 * When all 10 entries are in use, the value is dropped silently.
	 */
	public void add(short v){
		for(int i=0;i<entries.length;i++){//find unused entry
			if(!entries[i].used){
				entries[i].used=true;
				entries[i].value=v;
				break;
			}
		}
	}
	public Token takeFirst(){
		Token result=null;
		if(entries[0].used){
			result=entries[0];
			result.used=false;
			// add always fills the lowest free entry, and this shift keeps the used ones first,
			// giving first-in first-out order.
			for(int i=0;i<9;i++){//shift the remaining entries forward
				entries[i]=entries[i+1];
			}
			// The returned Token is the same object that the next add into this position
			// overwrites. Read value before adding again.
			entries[9]=result;//reuse the taken entry at the end
		}
		return result;
	}
}
