package android.support.v7.app;

// Stand-in: ActionBarActivity was removed from appcompat-v7 before 28.0.0; it was AppCompatActivity under its old name.
public class ActionBarActivity extends AppCompatActivity {
}
