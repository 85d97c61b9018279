/*
 * Empty class used as a response type that carries no fields.
 */
package com.wellelio.mittkorkort.net.models;

public class AuthBindUserResponse {
}
