/*
 * Declares a member-less interface, so implementing it adds a shared type and no behavior.
 */
package app.common

interface MarkerInterface
