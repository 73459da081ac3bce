/*
 * Extends ApiResponse with one User object, stored in a field whose name is capitalized like its
 * type.
 */
package jp.ralvavex.puzzdex.model;

import jp.brilavia.core.ApiResponse;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

@JsonModel(decamelize = false)
public class UserResponse extends ApiResponse {

    private User User;

    public User getUser() {
        return User;
    }

    public void setUser(User user) {
        User = user;
    }
    
}
