/*
 * An AppCompatActivity that adds no behaviour of its own.
 */
package uk.co.valroro.activity

class CustomEmptyActivity : androidx.appcompat.app.AppCompatActivity()
