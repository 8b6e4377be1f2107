var tagsBad = { greet: function (name) { return "Hello " + name; } ;
